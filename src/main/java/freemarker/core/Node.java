/*
 * Declares the contract for a node in a tree: a link to one parent, children added and read by
 * integer index with a count, jjtOpen and jjtClose calls, and an input source name with begin and
 * end line and column, each position having its own getter and setter.
 */
package freemarker.core;

public abstract interface Node
{
  public abstract void jjtOpen();
  
  public abstract void jjtClose();
  
  public abstract void jjtSetParent(Node parent);
  
  public abstract Node jjtGetParent();
  
  public abstract void jjtAddChild(Node child, int index);
  
  public abstract Node jjtGetChild(int index);
  
  public abstract int jjtGetNumChildren();
  
  public abstract String getInputSource();
  
  public abstract void setInputSource(String inputSource);
  
  public abstract int getBeginColumn();
  
  public abstract void setBeginColumn(int beginColumn);
  
  public abstract int getBeginLine();
  
  public abstract void setBeginLine(int beginLine);
  
  public abstract int getEndLine();
  
  public abstract void setEndLine(int endLine);
  
  public abstract int getEndColumn();
  
  public abstract void setEndColumn(int endColumn);
}
