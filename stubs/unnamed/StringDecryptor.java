// Stand-in for the shell's hidden-string decryptor: it decodes nothing and hands the text back as given.
package unnamed;

public class StringDecryptor {
    public static String decrypt(String text, String key) {
        return text;
    }
}
