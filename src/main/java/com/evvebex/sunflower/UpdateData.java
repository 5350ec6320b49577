/*
 * Mutable holder for one id and two update flags, one for supervision and one for eye protection,
 * read and written through plain getters and setters. The fields are package-private, and both
 * flags stay false until they are set.
 */
package com.evvebex.sunflower;

public class UpdateData {
    String id;
    boolean updateSupervision;
    boolean updateEyesProtect;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isUpdateSupervision() {
        return updateSupervision;
    }

    public void setUpdateSupervision(boolean updateSupervision) {
        this.updateSupervision = updateSupervision;
    }

    public boolean isUpdateEyesProtect() {
        return updateEyesProtect;
    }

    public void setUpdateEyesProtect(boolean updateEyesProtect) {
        this.updateEyesProtect = updateEyesProtect;
    }
}
