package lanratia.lapaapp;

/**
 * The owner whose serialized objects a {@link ClassLoaderObjectInputStream} reads back.
 */
public class ClassHost {
}
