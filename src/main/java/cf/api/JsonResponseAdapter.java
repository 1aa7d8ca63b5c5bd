/*
 * Concrete JsonListener that ignores every callback.
 */
package cf.api;

public class JsonResponseAdapter extends JsonAdapter{

}
