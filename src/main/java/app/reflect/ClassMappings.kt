/*
 * Maps a KClass whose Java class is a primitive type to its boxed wrapper class. Any other class
 * is returned as its own Java class.
 */
package app.reflect

import kotlin.reflect.KClass

val <T : Any> KClass<T>.javaObjectType: Class<T> get() = when (java) {
    java.lang.Double.TYPE -> java.lang.Double::class.java
    java.lang.Integer.TYPE -> java.lang.Integer::class.java
    java.lang.Byte.TYPE -> java.lang.Byte::class.java
    java.lang.Character.TYPE -> java.lang.Character::class.java
    java.lang.Long.TYPE -> java.lang.Long::class.java
    java.lang.Void.TYPE -> java.lang.Void::class.java
    java.lang.Boolean.TYPE -> java.lang.Boolean::class.java
    java.lang.Float.TYPE -> java.lang.Float::class.java
    java.lang.Short.TYPE -> java.lang.Short::class.java
    else -> java
} as Class<T>
