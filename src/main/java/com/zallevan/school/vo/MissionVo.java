/*
 * Describes a mission together with the nested skill, demand and mission data it carries. Every
 * nested type implements Serializable, so the whole object can be serialized as long as the UserVO
 * and CertificateVO values it references allow it. The getPrice methods turn double prices into
 * display strings through NumberUtil.
 */
package com.zallevan.school.vo;

import com.zallevan.library.util.NumberUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MissionVo implements Serializable {
    public UserVO userBean;
    public int missionCode;
    public String missionGuaranteeType;
    public Date missionCreateTime;
    public SkillBean skillBean;
    public DemandBean demandBean;
    public MissionBean missionBean;
    public String missionGuid;
    public Date receiptorTime;
    public String missionReceiptorType;
    /**
     * Raw quoted price as a double; getPrice gives the display string.
     */
    public double receptPrice;
    public String missionType;
    public int missionProgress;
    public int missionReward;
    public int missionId;
    public int missionReceiptorNumber;
    public boolean missionRequiredAuth;
    public long receiptorId;
    public int receptPriceDictId;
    public String receiptorGuid;
    /**
     * Held as a long, unlike missionCreateTime and receiptorTime, which are Date objects.
     */
    public long missionOpenTime;
    public int missionRewardLimit;
    public String receiptorGuaranteeType;
    public String missionStatus;
    public String receptContent;
    public String receiptorType;
    public String missionReceiptorGuaranteeType;
    public int receptedCount;
    public String missionRewardType;
    public long distance; //距离
    public boolean invited;
    /**
     * Latitude and longitude are floats here, so they keep fewer digits than a double would.
     */
    public float selfLocLat;
    public float selfLocLon;

    /**
     * Delegates to NumberUtil.subZeroAndDot to turn receptPrice into a display string, so the
     * formatting rules live in that helper.
     */
    public String getPrice() {
        return NumberUtil.subZeroAndDot(this.receptPrice);
    }

    /**
     * Demand details of a mission; the fields ending in DictId and Dicts hold integer ids rather
     * than text.
     */
    public static class DemandBean implements Serializable {
        public Date startTime;
        public String isPushSkill;
        public Date endTime;
        public int demandId;
        public String otherDesc;
        public String targets;
        public String address01;
        public int serviceContentDicts;
        public int valideDictId;
        public String address;
        public int rateDictId;
        public int ageDictId;
        public int sexDictId;
    }

    /**
     * Skill attached to a mission, with its price, its certificates in skillList, and its deal and
     * appraisal counts.
     */
    public static class SkillBean implements Serializable {
        public String address;
        public int priceDictId;
        /**
         * Starts as "", and setSkillAuthDicts turns null into "", though direct assignment to this
         * public field bypasses that mapping.
         */
        public String skillAuthDicts = "";
        public String address01;
        public int skillId;
        public List<CertificateVO> skillList;
        public int appraiseCount;
        public double price;
        public int serviceContentDicts;
        public boolean isSkillAuth;
        public String serviceDesc;
        public String serviceTimeDicts;
        public int dealCount;

        public String getPrice() {
            return NumberUtil.subZeroAndDot(this.price);
        }

        public void setSkillAuthDicts(String skillAuthDicts) {
            this.skillAuthDicts = skillAuthDicts == null ? "" : skillAuthDicts;
        }
    }


    /**
     * Repeats most top-level mission fields but has no receiptor, skill, price or location fields.
     */
    public static class MissionBean implements Serializable {
        public UserVO userBean;
        public int missionCode;
        public String missionGuaranteeType;
        public Date missionCreateTime;
        public DemandBean demandBean;
        public String missionGuid;
        public String missionReceiptorType;
        public String missionType;
        public int missionProgress;
        public int missionReward;
        public int missionId;
        public int missionReceiptorNumber;
        public boolean missionRequiredAuth;
        public long missionOpenTime;
        public int missionRewardLimit;
        public String missionStatus;
        public String missionReceiptorGuaranteeType;
        public int receptedCount;
        public String missionRewardType;
        public long distance; //距离
    }
}
