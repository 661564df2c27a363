/*
 * Plain holder with a getter and a setter for each field; every field stays null until it is set.
 */
package app.offsets;

import app.acupoint.AcupointPhoto;

/**
 * One row of a letter-sorted list: its name, an optional content line, the letter it is grouped
 * under and, for acupoint rows, the acupoint it opens.
 */
public class SortModel {
    private String name;
    private String content;
    private String sortLetters;
    /**
     * Left null on rows that do not open an acupoint.
     */
    private AcupointPhoto acupointPhoto;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public AcupointPhoto getAcupointPhoto() {
        return acupointPhoto;
    }

    public void setAcupointPhoto(AcupointPhoto acupointPhoto) {
        this.acupointPhoto = acupointPhoto;
    }
}
