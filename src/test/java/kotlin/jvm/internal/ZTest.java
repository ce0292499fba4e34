/*
 * Asserts that z.b(String.class) returns a KClass named "String" whose Java class is String.class.
 */
package kotlin.jvm.internal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ZTest {

  @Test
  public void handsClassLookupsToTheReflectionFactory() {
    kotlin.reflect.KClass kClass = z.b(String.class);
    assertEquals("String", kClass.getSimpleName());
    assertEquals(String.class, ((ClassBasedDeclarationContainer) kClass).getJClass());
  }
}
