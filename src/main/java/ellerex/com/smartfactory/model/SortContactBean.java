/*
 * Holds one entry of the A-Z lists. Being Serializable, every field travels in the extra,
 * including firstLetter and the tick state.
 */
package ellerex.com.smartfactory.model;

import java.io.Serializable;

/**
 * A contact in the A-Z lists: name, chat username, the index letter and whether it is ticked.
 * Serializable because picked contacts travel back in the "selectedContacts" extra.
 */
public class SortContactBean implements Serializable {
    private String name;
    private String username;
    private char firstLetter;
    private boolean isSelected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public char getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(char firstLetter) {
        this.firstLetter = firstLetter;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
