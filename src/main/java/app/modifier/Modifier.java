package app.modifier;

/**
 * These names mirror Java's access and declaration modifiers.
 */
public enum  Modifier {
    //访问修饰符
    PUBLIC,PROTECTED,PRIVATE,
    // 类，方法，变量修饰符
    ABSTRACT,DEFAULT,STATIC,FINAL,TRANSIENT,VOLATILE,SYNCHRONIZED,NATIVE,STRICTFP
}
