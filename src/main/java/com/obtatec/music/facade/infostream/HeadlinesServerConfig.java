/*
 * Numeric layout codes for news cards. The numbering does not follow the names, for example
 * CARD_TYPE_1 is 2 and CARD_TYPE_2 is 6.
 */
package com.obtatec.music.facade.infostream;

public class HeadlinesServerConfig {

    public interface NewsCardLayoutType {

        public static final int CARD_TYPE_1 = 2;
        public static final int CARD_TYPE_2 = 6;
        public static final int CARD_TYPE_3 = 3;
        public static final int CARD_TYPE_4 = 4;
        public static final int CARD_TYPE_5 = 5;
    }
}
