package com.obtatec.app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 *Amigo私有API使用了该注释后，会在开发者在使用的时候提醒该API是Amigo私有API 和依赖该API存在的类，方法名称
 *TODO 所有使用了Amigo私有API的方法上要使用这个类进行注释
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface AmigoExtApiAnnotation {
     /**
     * 依赖类的全名
     */
    String className() default "";
     /**
     * 方法名
     */
    String methodName() default "";
}
