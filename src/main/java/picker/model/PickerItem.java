/*
 * Implementors supply the single text a picker shows for the item.
 */
package picker.model;

public interface PickerItem {
    String getPickerViewText();
}
