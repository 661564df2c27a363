/*
 * Plain holder for the seven int values of one selectable card. AcupointTables builds its
 * instances through the seven-argument constructor, and callers read the values back through the
 * getters. No method checks or derives anything: each getter returns its field unchanged and each
 * setter overwrites it. equals and hashCode are inherited from Object, so two instances with
 * identical values still compare unequal.
 */
package app.acupoint;

import java.io.Serializable;

/**
 * Holds one record of seven int fields. It implements Serializable, so renaming or retyping a
 * field breaks any previously serialized copy.
 */
public class AcupointPhoto implements Serializable {

    /**
     * In AcupointTables this holds either an R.id constant or one of the markers -1 and -2, which
     * those tables give to cards that have no layout view.
     */
    private int id;
    private int acupoint_selection;
    private int experience_application;
    private int dialog_id;
    private int zwlz_dialog_id;
    private int img_index;
    private int acupoint_name;

    /**
     * Arguments are stored in declaration order with no checks, so swapping two int arguments
     * still compiles. In AcupointTables, acupoint_selection receives the select_acupoint_* name
     * string and acupoint_name receives the special-card string, so the field names do not
     * describe what the tables put in them.
     */
    public AcupointPhoto(int id, int acupoint_selection, int experience_application, int dialog_id, int zwlz_dialog_id, int img_index, int acupoint_name) {
        this.id = id;
        this.acupoint_selection = acupoint_selection;
        this.experience_application = experience_application;
        this.dialog_id = dialog_id;
        this.zwlz_dialog_id = zwlz_dialog_id;
        this.img_index = img_index;
        this.acupoint_name = acupoint_name;
    }

    /**
     * The no-argument constructor leaves every field at 0. It is used where fields are filled in
     * later through the setters.
     */
    public AcupointPhoto() {

    }

    public int getAcupoint_name() {
        return acupoint_name;
    }

    public int getAcupoint_selection() {
        return acupoint_selection;
    }

    public int getDialog_id() {
        return dialog_id;
    }

    public int getExperience_application() {
        return experience_application;
    }

    public int getId() {
        return id;
    }

    public int getImg_index() {
        return img_index;
    }

    public int getZwlz_dialog_id() {
        return zwlz_dialog_id;
    }

    /**
     * The static lists in AcupointTables hold shared instances, so calling a setter on a card read
     * from one of them changes that card for every later reader of the list.
     */
    public void setAcupoint_name(int acupoint_name) {
        this.acupoint_name = acupoint_name;
    }

    public void setAcupoint_selection(int acupoint_selection) {
        this.acupoint_selection = acupoint_selection;
    }

    public void setDialog_id(int dialog_id) {
        this.dialog_id = dialog_id;
    }

    public void setExperience_application(int experience_application) {
        this.experience_application = experience_application;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImg_index(int img_index) {
        this.img_index = img_index;
    }

    public void setZwlz_dialog_id(int zwlz_dialog_id) {
        this.zwlz_dialog_id = zwlz_dialog_id;
    }

    @Override
    public String toString() {
        // The label in this string is spelled differently from the class name. Anything that
        // searches logs for this output must use the label exactly as written here.
        return "Aupoint_Photo{" +
                "id=" + id +
                ", acupoint_selection=" + acupoint_selection +
                ", experience_application=" + experience_application +
                ", dialog_id=" + dialog_id +
                ", zwlz_dialog_id=" + zwlz_dialog_id +
                ", img_index=" + img_index +
                ", acupoint_name=" + acupoint_name +
                '}';
    }
}
