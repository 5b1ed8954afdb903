/*
 * Describes one refrigerant as a row of the ORMLite table refs, with explicit column names that
 * the COLUMN_ constants repeat so queries can name columns without retyping strings. The name
 * column is unique and indexed, and equals and hashCode compare only the name, so a set of models
 * holds one entry per refrigerant name. All fields are public and also reachable through getters
 * and setters.
 */
package com.fenvolix.hvacr.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "refs")
public class RefrigerantModel {
 /**
  * Column _id, generated by the database on insert.
  */
 @Expose
 @DatabaseField(columnName = "_id", generatedId = true)
    public int _id;

    @Expose
    @DatabaseField(columnName = "name",index=true,unique=true)
    public String name;

    @Expose
    @DatabaseField(columnName = "bubble")
    public int bubble;

    @Expose
    @DatabaseField(columnName = "favorite")
    public int favorite;

    @Expose
    @DatabaseField(columnName = "havedata")
    public int havedata;

    @Expose
    @DatabaseField(columnName = "isshow")
    public int isshow;

    @Expose
    @DatabaseField(columnName = "color")
    public String color;

    @Expose
    @DatabaseField(columnName = "toxicity")
    public String toxicity;

    /**
     * An Integer rather than int, so a row can hold no type code and the getter may return null;
     * unboxing that into an int throws a NullPointerException.
     */
    @Expose
    @DatabaseField(columnName = "typeCode")
    public Integer typeCode;

    /**
     * Each constant must stay equal to the columnName of its field, or queries built with it name
     * a column that does not exist.
     */
    public final static String COLUMN_ID = "_id";
    public final static String COLUMN_NAME = "name";
    public final static String COLUMN_BUBBLE = "bubble";
    public final static String COLUMN_TYPECODE = "typeCode";
    public final static String COLUMN_FAVORITE = "favorite";
    public final static String COLUMN_HAVEDATA = "havedata";
    public final static String COLUMN_ISSHOW = "isshow";
    public final static String COLUMN_COLOR = "color";
    public final static String COLUMN_TOXICITY = "toxicity";

    public RefrigerantModel() {
        super();
    }

    /**
     * Name-only comparison: rows with different ids but the same name are equal; name must be
     * non-null on this object.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof RefrigerantModel) {
            RefrigerantModel model = (RefrigerantModel) o;
            return name.equals(model.getName());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "RefrigerantModel{_id=" + _id +
                ", name='" + name + '\'' +
                ", bubble=" + bubble +
                ", favorite=" + favorite +
                ", havedata=" + havedata +
                ", isshow=" + isshow +
                ", color=" + color +
                ", toxicity=" + toxicity +
                ", typeCode=" + typeCode +
                '}';
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBubble() {
        return bubble;
    }

    public void setBubble(int bubble) {
        this.bubble = bubble;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getHavedata() {
        return havedata;
    }

    public void setHavedata(int havedata) {
        this.havedata = havedata;
    }

    public int getIsshow() {
        return isshow;
    }

    public void setIsshow(int isshow) {
        this.isshow = isshow;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getToxicity() {
        return toxicity;
    }

    public void setToxicity(String toxicity) {
        this.toxicity = toxicity;
    }

    public Integer getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(Integer typeCode) {
        this.typeCode = typeCode;
    }
}
