package jrun.j2ee.metadata;

import solberel.xml.XMLMetaData;

/**
 * The base of the metadata that carry a <code>&lt;description&gt;</code>.
 */
public class DescriptionMetaData extends XMLMetaData {

    private String description;

    /**
     * @return the description, or null
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the new description
     */
    public void setDescription(String description) {
        this.description = description;
        sync();
    }
}
