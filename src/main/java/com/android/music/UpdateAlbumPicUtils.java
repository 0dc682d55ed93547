/*
 * Holds an author, a picture string and a width and height, which are set in the constructor and
 * read or replaced through getters and setters.
 */
package com.android.music;

public class UpdateAlbumPicUtils {

    private String author;
    private String pic;
    private int sizeh;
    private int sizew;

    /**
     * Width comes before height in the parameters, while the fields are assigned height first.
     */
    public UpdateAlbumPicUtils(String author, String pic, int sizew, int sizeh) {
        this.author = author;
        this.pic = pic;
        this.sizeh = sizeh;
        this.sizew = sizew;
    }
    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getSizeW() {
        return sizew;
    }

    public void setSizeW(int sizew) {
        this.sizew = sizew;
    }

    public int getSizeH() {
        return sizeh;
    }

    public void setSizeH(int sizeh) {
        this.sizeh = sizeh;
    }


}
