package com.obtatec.app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * Amigo私有API使用了该注释后，会在开发者在使用的时候提醒开发者 
 * 依赖API正在Amigo已经被修改
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface StartServiceAnnotation {
    /**
     * 启动service的action
     */
    String action() default "";

    /**
     * 启动service的Component
     */
    String component() default "";

    /**
     * 启动service的包名
     */
    String targetPackage() default "";
}
