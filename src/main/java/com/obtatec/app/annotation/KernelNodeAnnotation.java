package com.obtatec.app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 *Amigo私有API使用了该注释后，会在开发者在使用的时候提醒开发者正在调用kernel node节点
 *TODO 所有使用了Kernel node节点的方法上要使用这个类进行注释
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface KernelNodeAnnotation {
     /**
     * kernel node节点期望值
     */
    String desiredValue() default "";
    /**
     * kernel node节点路径
     */
    String nodePath() default "";
}
