package unnamed;

/**
 * The screen's texts are hidden in the code and are not decoded: each is given back as it is.
 */
public class StringDecryptor {

    public static String decrypt(String text, String key) {
        return text;
    }
}
