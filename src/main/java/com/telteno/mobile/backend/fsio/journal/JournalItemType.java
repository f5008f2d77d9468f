/*
 * Lists the item kinds a journal can report; toString gives each kind's lowercase wire label
 * instead of the constant name.
 */
package com.telteno.mobile.backend.fsio.journal;

public enum JournalItemType  {

    FILE,
    
    FOLDER, 
    
    CONTACT, 
    
    MESSAGE_TEXT, 
    
    DEVICE, 
    
    LIST, 
    
    COLLABORATION, 
    
    COLLABORATION_PARTICIPANT, 
    
    UNKNOWN;

    @Override
    public final String toString() {

        String value;

        // MESSAGE_TEXT maps to message.text, COLLABORATION_PARTICIPANT to collab.participant and
        // COLLABORATION to collab. name() still returns the Java constant name.
        switch (this) {

            case FILE:

                value = "file";

                break;

            case FOLDER:

                value = "folder";

                break;

            case CONTACT:

                value = "contact";

                break;

            case MESSAGE_TEXT:

                value = "message.text";

                break;

            case DEVICE:

                value = "device";

                break;

            case LIST:

                value = "list";

                break;

            case COLLABORATION:

                value = "collab";

                break;

            case COLLABORATION_PARTICIPANT:

                value = "collab.participant";

                break;

            // Only UNKNOWN reaches this arm, since every other constant has its own case.
            default:

                value = "unknown";

                break;
        }

        return value;
    }

}
