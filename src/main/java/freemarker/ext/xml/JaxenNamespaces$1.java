/*
 * Factory whose create method returns a fresh JaxenNamespaces on every call.
 */
package freemarker.ext.xml;

final class JaxenNamespaces$1
  implements Namespaces.Factory
{
  public Namespaces create()
  {
    return new JaxenNamespaces();
  }
}
