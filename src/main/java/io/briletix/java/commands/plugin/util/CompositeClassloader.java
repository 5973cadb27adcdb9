/*
 * Class loader that asks its parent first and, when the parent cannot find a class or resource,
 * asks the fallback loader.
 */
package io.briletix.java.commands.plugin.util;

import java.net.URL;

public class CompositeClassloader extends ClassLoader {

  private final ClassLoader fallback;

  public CompositeClassloader(ClassLoader parent, ClassLoader fallback) {
    super(parent);
    this.fallback = fallback;
  }

  @Override
  protected Class<?> findClass(String name) throws ClassNotFoundException {
    // With no fallback, the base ClassLoader behavior applies, which throws ClassNotFoundException
    // for classes and returns null for resources.
    if (fallback != null) {
      return fallback.loadClass(name);
    } else {
      return super.findClass(name);
    }
  }

  @Override
  protected URL findResource(String name) {
    if (fallback != null) {
      return fallback.getResource(name);
    } else {
      return super.findResource(name);
    }
  }

}
