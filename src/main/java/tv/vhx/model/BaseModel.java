/*
 * Base of the models here: shared timestamp columns, the server id vhxId, and a store() hook that
 * subclasses override to derive columns before it ends in ActiveAndroid's save(). An owner set
 * beforehand lets a subclass's store() read the parent's id.
 */
package tv.vhx.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.google.gson.annotations.SerializedName;

import java.sql.Date;

public abstract class BaseModel extends Model {
    @Column(name = "createdAt")
    @SerializedName("created_at")
    public Date createdAt;
    @Column(name = "updatedAt")
    @SerializedName("updated_at")
    public Date updatedAt;
    /**
     * Unique with REPLACE, so saving another row with the same vhxId replaces the existing one.
     */
    @Column(name = "vhxId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @SerializedName("id")
    public long vhxId;
    public int position;
    BaseModel _owner;

    BaseModel() {
    }

    public void store() {
        this.save();
    }

    public void setOwner(BaseModel owner) {
        _owner = owner;
    }

    public BaseModel getOwner() {
        return _owner;
    }

    @Override
    public boolean equals(Object obj) {
        return getClass() == obj.getClass() && vhxId == ((BaseModel)obj).vhxId;
    }

    /** From vhxId alone, as equals (and the subclasses' equals) compare it. */
    @Override
    public int hashCode() {
        return (int) (vhxId ^ (vhxId >>> 32));
    }
}
