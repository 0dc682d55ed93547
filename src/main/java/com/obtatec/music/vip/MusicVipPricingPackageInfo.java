/*
 * Carries the VIP pricing response, which Gson fills from JSON whose short keys are mapped by
 * @SerializedName. The top level holds two ids, a limit type, a warning and a list of package
 * groups. Each group has a name, terms text, a privilege list with a logo, title and subtitle per
 * entry, and a list of purchasable packages with level, name, description, prices, term and id.
 * The classes expose only getters, so their values are set only by deserialisation.
 */
package com.obtatec.music.vip;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MusicVipPricingPackageInfo implements Serializable {

    /**
     * Gson leaves a field at its default when its key is absent from the JSON, so any of these may
     * be null, and limitType 0.
     */
    @SerializedName("_nid")
    private String nidUUID;

    @SerializedName("wid")
    private String widUUID;

    @SerializedName("info")
    private List<PackagesInfoBean> packageInfo;

    @SerializedName("warn")
    private WarnBean warnMessage;

    @SerializedName("lt")
    private int limitType;

    public WarnBean getWarnMessage() {
        return warnMessage;
    }

    public String getWidUUID() {
        return widUUID;
    }

    public String getNidUUID() {
        return nidUUID;
    }

    public int getLimitType() {
        return limitType;
    }

    public List<PackagesInfoBean> getPackageInfo() {
        return packageInfo;
    }

    /**
     * One package group; its lists stay null when the response omits them, so callers must check
     * them before iterating.
     */
    public static class PackagesInfoBean implements Serializable {

        @SerializedName("cn")
        private String cobomName;

        @SerializedName("tou")
        private String userterm;

        @SerializedName("pi")
        private PrivilegeListBean privilegeBean;

        @SerializedName("ps")
        private List<PackageBean> packageAttars;

        public String getUserterm() {
            return userterm;
        }

        public String getCobomName() {
            return cobomName;
        }

        public PrivilegeListBean getPrivilegeBean() {
            return privilegeBean;
        }

        public List<PackageBean> getPackageAttars() {
            return packageAttars;
        }

        /**
         * Groups the privileges shown for a package group under a single heading name.
         */
        public static class PrivilegeListBean implements Serializable {

            @SerializedName("n")
            private String privilegeName;

            @SerializedName("l")
            private List<PrivilegeBean> privilegeList;

            public String getPrivilegeName() {
                return privilegeName;
            }

            public List<PrivilegeBean> getPrivilegeList() {
                return privilegeList;
            }

            public static class PrivilegeBean implements Serializable {

                @SerializedName("logo")
                private String logoUrl;

                @SerializedName("t")
                private String title;

                @SerializedName("st")
                private String subTitle;

                public String getLogoUrl() {
                    return logoUrl;
                }

                public String getTitle() {
                    return title;
                }

                public String getSubTitle() {
                    return subTitle;
                }
            }
        }

        /**
         * Both prices are kept as the strings received, so any arithmetic or formatting is left to
         * the caller; level is the only numeric field.
         */
        public static class PackageBean implements Serializable {

            @SerializedName("l")
            private int level;

            @SerializedName("n")
            private String name;

            @SerializedName("d")
            private String describe;

            @SerializedName("p")
            private String price;

            @SerializedName("dp")
            private String discountPrice;

            @SerializedName("t")
            private String exprition;

            @SerializedName("i")
            private String id;

            public String getDescribe() {
                return describe;
            }

            public String getExprition() {
                return exprition;
            }

            public String getPrice() {
                return price;
            }

            public String getName() {
                return name;
            }

            public int getLevel() {
                return level;
            }

            public String getDiscountPrice() {
                return discountPrice;
            }

            public String getId() {
                return id;
            }
        }
    }

    /**
     * Optional warning with a picture url and a message; the whole object is null when the
     * response has no warn key.
     */
    public static class WarnBean implements Serializable {

        @SerializedName("pic")
        private String warnPicUrl;

        @SerializedName("m")
        private String message;

        public String getMessage() {
            return message;
        }

        public String getWarnPicUrl() {
            return warnPicUrl;
        }
    }

}
