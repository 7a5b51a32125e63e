/*
 * Serializable resume with its pictures, its owner bean and lists of practice, education and
 * certificate entries, which stay null unless set.
 */
package com.zallevan.school.vo;

import java.io.Serializable;
import java.util.List;

public class ResumeVO implements Serializable {
    public Long id;
    public String resumePictures;
    public List<PracticeVO> practicesBeanList;
    public List<EducationVO> educationsBeanList;
    public List<CertificateVO> certificatesBeanList;
    public UserVO userBean;
}
