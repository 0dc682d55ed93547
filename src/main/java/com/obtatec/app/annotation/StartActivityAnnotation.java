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
public @interface StartActivityAnnotation {
    /**
     * 打开activity的action
     */
    String action() default "";

    /**
     * 打开activity的Component，格式如： 包名/完整类名
     */
    String component() default "";
}
