/*
 * A client provider passed along with requests; it adds nothing to ClientProvider.
 */
package talvatra;

public interface RequestContext extends ClientProvider {
}
