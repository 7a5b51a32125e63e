/*
 * Index page payload that pairs the image slides with the job slides.
 */
package com.zallevan.school.vo;

import java.util.List;

public class IndexJobVO {
	public List<ImageSlideVO> imageSlides;
	public List<JobSlideVO> jobSlides;
	public IndexJobVO() {
	}
}
