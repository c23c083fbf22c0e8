/*
 * An empty class with no fields or methods.
 */
package processor;

public class EventProcessor {
}
