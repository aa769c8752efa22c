/**
 * Something that can be updated.
 */
public interface Updatable
{

    /** 
     * Updates the object. 
     */
    public void update();
}
