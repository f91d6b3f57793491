/*
 * Holds a login configuration response as a tree of plain data classes marked with @JsonObject: a
 * status code and description at the top, and a ResultsEntity beneath them. ResultsEntity holds
 * location and hint strings plus lists of config entries, questions, regards and newquestions
 * items, and each config entry holds its own list of InputEntity fields. Every accessor reads or
 * writes one field, except getInvokeurl, which passes the stored value through Utility.fillUrlEx
 * on each call. The classes share no state and need no call order; any field that is never set
 * stays null, or 0 for the code.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;
import com.lormevio.utils.Utility;

import java.io.Serializable;
import java.util.List;

@JsonObject
public class GjjLoginConfig {

    /**
     * Being a primitive, code reads as 0 when the setter is never called, so an unset code can't
     * be told apart from an explicit 0.
     */
    private int code;
    private String desc;
    private ResultsEntity results;

    public void setCode(int code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setResults(ResultsEntity results) {
        this.results = results;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public ResultsEntity getResults() {
        return results;
    }

    /**
     * Builds the string by concatenation, so a null desc or results prints as "null".
     * ResultsEntity has no toString override, so results appears as the default Object form of
     * class name and hash code rather than its field values.
     */
    @Override
    public String toString() {
        return "GjjLoginConfig{" +
                "code=" + code +
                ", desc='" + desc + '\'' +
                ", results=" + results +
                '}';
    }

    /**
     * All fields start null. The list getters hand back the stored reference, so a caller that
     * adds to or clears a returned list changes this object.
     */
    @JsonObject
    public static class ResultsEntity {

        private String locname;
        private String maintainflag;
        private String confighint;
        private String confighintlink;
        private String addressCode;
        /**
         * Kept exactly as it was set; only its getter transforms it.
         */
        private String invokeurl;
        private List<ConfigEntity> config;
        private List<QuestionsEntity> questions;
        private List<RegardsEntity> regards;
        /**
         * Unlike the other lists, newquestions holds GjjHomeEntryItemData from the same package
         * rather than a type nested here.
         */
        private List<GjjHomeEntryItemData> newquestions;

        public String getLocname() {
            return locname;
        }

        public void setLocname(String locname) {
            this.locname = locname;
        }

        public void setMaintainflag(String maintainflag) {
            this.maintainflag = maintainflag;
        }

        public void setConfighint(String confighint) {
            this.confighint = confighint;
        }

        public void setConfighintlink(String confighintlink) {
            this.confighintlink = confighintlink;
        }

        public void setAddressCode(String addressCode) {
            this.addressCode = addressCode;
        }

        public void setInvokeurl(String invokeurl) {
            this.invokeurl = invokeurl;
        }

        public void setConfig(List<ConfigEntity> config) {
            this.config = config;
        }

        public void setQuestions(List<QuestionsEntity> questions) {
            this.questions = questions;
        }

        public void setRegards(List<RegardsEntity> regards) {
            this.regards = regards;
        }

        public String getMaintainflag() {
            return maintainflag;
        }

        public String getConfighint() {
            return confighint;
        }

        public String getConfighintlink() {
            return confighintlink;
        }

        public String getAddressCode() {
            return addressCode;
        }

        /**
         * Setter and getter aren't symmetric: after setInvokeurl(x), this returns
         * Utility.fillUrlEx(x) rather than x. The result isn't cached, so fillUrlEx runs on every
         * call.
         */
        public String getInvokeurl() {
            return Utility.fillUrlEx(invokeurl);
        }

        public List<ConfigEntity> getConfig() {
            return config;
        }

        public List<QuestionsEntity> getQuestions() {
            return questions;
        }

        public List<RegardsEntity> getRegards() {
            return regards;
        }

        public List<GjjHomeEntryItemData> getNewquestions() {
            return newquestions;
        }

        public void setNewquestions(List<GjjHomeEntryItemData> newquestions) {
            this.newquestions = newquestions;
        }

        /**
         * One configuration entry: an lname and lparam pair plus the list of input fields that
         * belong to it.
         */
        @JsonObject
        public static class ConfigEntity {

            private String lname;
            private String lparam;
            private List<InputEntity> input;

            public void setLname(String lname) {
                this.lname = lname;
            }

            public void setLparam(String lparam) {
                this.lparam = lparam;
            }

            public void setInput(List<InputEntity> input) {
                this.input = input;
            }

            public String getLname() {
                return lname;
            }

            public String getLparam() {
                return lparam;
            }

            public List<InputEntity> getInput() {
                return input;
            }

            /**
             * The only nested class here that implements Serializable, and all of its fields are
             * Strings. It declares no serialVersionUID, so the JVM computes one from the class
             * structure, and adding, removing or renaming a field changes that value.
             */
            @JsonObject
            public static class InputEntity implements Serializable {

                private String paramname;
                private String paramsubmit;
                /**
                 * The underscore in this name carries into both accessor names,
                 * setParamsubmit_reflection and getParamsubmit_reflection, so renaming the field
                 * means renaming both methods with it.
                 */
                private String paramsubmit_reflection;
                private String hint;
                private String value;
                private String btn;

                public void setParamname(String paramname) {
                    this.paramname = paramname;
                }

                public void setParamsubmit(String paramsubmit) {
                    this.paramsubmit = paramsubmit;
                }

                public void setParamsubmit_reflection(String paramsubmit_reflection) {
                    this.paramsubmit_reflection = paramsubmit_reflection;
                }

                public void setHint(String hint) {
                    this.hint = hint;
                }

                public void setValue(String value) {
                    this.value = value;
                }

                public void setBtn(String btn) {
                    this.btn = btn;
                }

                public String getParamname() {
                    return paramname;
                }

                public String getParamsubmit() {
                    return paramsubmit;
                }

                public String getParamsubmit_reflection() {
                    return paramsubmit_reflection;
                }

                public String getHint() {
                    return hint;
                }

                public String getValue() {
                    return value;
                }

                public String getBtn() {
                    return btn;
                }
            }
        }

        /**
         * A pair of text and link. Unlike invokeurl, qlink is returned exactly as it was set.
         */
        @JsonObject
        public static class QuestionsEntity {

            private String ques;
            private String qlink;

            public void setQues(String ques) {
                this.ques = ques;
            }

            public void setQlink(String qlink) {
                this.qlink = qlink;
            }

            public String getQues() {
                return ques;
            }

            public String getQlink() {
                return qlink;
            }
        }

        /**
         * Title, summary and link, all returned as stored; rlink gets no fillUrlEx step either.
         */
        @JsonObject
        public static class RegardsEntity {

            private String rtitle;
            private String rsummary;
            private String rlink;

            public String getRtitle() {
                return rtitle;
            }

            public void setRtitle(String rtitle) {
                this.rtitle = rtitle;
            }

            public String getRsummary() {
                return rsummary;
            }

            public void setRsummary(String rsummary) {
                this.rsummary = rsummary;
            }

            public String getRlink() {
                return rlink;
            }

            public void setRlink(String rlink) {
                this.rlink = rlink;
            }
        }
    }
}
