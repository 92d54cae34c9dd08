package selvedor.gallery.Model;

import java.io.Serializable;

/**
 * One media folder (bucket) or one file: the list screens pass lists of these to each other as a
 * Serializable intent extra.
 */
public class Album implements Serializable {
    public String id;
    public String name;
    public long coverId;
    public String strImagePath;
    public int count;
}
