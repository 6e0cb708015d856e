package shared;

/**
 * One instance shared by every BufferTable, created by the first one.
 */
public class SharedInstance {
    public static SharedInstance instance;
}
