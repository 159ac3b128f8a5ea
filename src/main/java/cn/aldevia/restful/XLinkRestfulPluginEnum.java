/*
 * Integer codes of the feedback plugin's enums; PluginEnumJsonAdapter writes each constant as its
 * code and maps codes back.
 */
package cn.aldevia.restful;

/**
 * The enums sent to or read from the plugin services, each with the code returned by getValue.
 */
public class XLinkRestfulPluginEnum {

    /**
     * 反馈处理状态
     */
    public enum ProcessedStatus {
        /**
         * The adapters match on these codes, not on ordinals, so reordering the constants leaves
         * the JSON unchanged, but changing a number does not.
         */
        UNTREATED(0), PROCESSING(1), PROCESSED(2);
        private int value;

        ProcessedStatus(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 反馈记录的提交方
     */
    public enum IdentitySource {
        USER(1), MEMBER(2);
        private int value;

        IdentitySource(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }
}
