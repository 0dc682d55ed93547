/*
 * Runs each dependency check listed in a JSON array and reports one result line per record. A
 * start request schedules processDependencyFile 100 ms later on a Handler. That method reads the
 * JSON from InputDependency.dependencyJson, or from /InputDependency.txt on external storage when
 * that field is "". It parses the text into AnnotationBean records and sends each to the check
 * chosen by its type string. Each outcome goes through processResult to the Callback that a bound
 * client set through CheckBinder; lines produced while no callback is set are discarded, so the
 * client must bind before the delayed pass runs.
 */
package com.obtatec.app.dependencycheck;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.obtatec.app.annotation.AnnotationBean;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class CheckService extends Service {

    /**
     * Stays null until a bound client calls setCallback; until then processResult has nowhere to
     * send results.
     */
    private Callback        callback;

    /**
     * One binder object is returned to every client. It hands out this service instance directly,
     * so casting it only works for clients in the same process.
     */
    private CheckBinder     checkBinder = new CheckBinder();
    private String          TAG         = "CheckService";

    
    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "onBind :");
        return checkBinder;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate :");
    }

    /**
     * Every start request schedules another full pass over the records. The 100 ms delay gives a
     * client that binds right after starting time to register its callback first.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand :");
        // 应用启动时候，完成一次依赖关系的检查
             new Handler().postDelayed(
                new Runnable() {

                    @Override
                    public void run() {
                        processDependencyFile();
                    }
                }, 100);
              
        return super.onStartCommand(intent, flags, startId);
    }

    
    /**
     * Replaces any earlier callback. The service calls only the latest one.
     */
    public void setCallback(Callback callback) {
        Log.e(TAG, "setCallback :");
        this.callback = callback;
    }

    /**
     * Receives one finished result line per checked record.
     */
    public interface Callback {
        public void reflashMsg(String msg);
    }

    /**
     * 处理依赖文件
     * 文件需要以JSON字符串的方式引出InputDependency类，否则无法处理
     * 文件名称为InputDependency.txt，因为到存放目录是
     * /sdcard/InputDependency.txt
     */
    void processDependencyFile(){
//     Sample：
//        {"type":"ProviderAnnotation","description":"需要获取Amigo中的用特主配置情况","requestUri":"context://instream_property_ex/10"} 
        String context = Util.getClassFieldValue("com.obtatec.app.dependencycheck.InputDependency", "dependencyJson");
        // 检查内部类有没有依赖文本，如果没有就检查外部存储器有没有
        if ("".equals(context)) {
            // Only reached when the embedded field is exactly "". If the file is missing too, the
            // pass ends after logging and reports nothing.
            String dependencyFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/InputDependency.txt";
            File file = new File(dependencyFilePath);
            if (!file.exists()) {
                Log.e(TAG, file.getAbsolutePath() + "----->not exists");
                return;
            }
            context = Util.getContextFromFile(dependencyFilePath);
        }
        // Each object's keys are matched to AnnotationBean's setters, so a key's name must match
        // the field name exactly, for example "requestUri".
        List<AnnotationBean> list = JSON.parseArray(context, AnnotationBean.class); 
        for(AnnotationBean ab:list){
            // 遍历注释信息，然后循环检查
            String type = ab.getType();
            // Each result begins with the record's own summary, so the output line echoes what was
            // checked before " --> check pass" or " --> check fail".
            String result = ab.toString();
            //----------------------校验  provider-------------
            //检测 provider是否能够使用
            if("ProviderAnnotation".equals(type)){
                if (isProviderExists(ab.getRequestUri())) {
                    result += " --> check pass";
                } else {
                    result += " --> check fail, this Provider not exist";
                }
                processResult(result);
            }
            
            //----------------------校验  systemprop-------------
            //检测 systemprop是否能够使用
            if("SystemPropAnnotation".equals(type)){
                if (checkSystemPropValue(ab.getPropName(), ab.getDesiredValue())) {
                    result += " --> check pass";
                } else {
                    result += " --> check fail";
                    // Reads the property again only to show the actual value next to the failure.
                    // An unset property shows as ''.
                    String value = Util.getSystemProperties(ab.getPropName(), "");
                    result +=", actuaValue --> '"+value+"'"; 
                }
                processResult(result);
            }
            
            //----------------------校验  kernelnode------------
            //检测 kernelnode是否能够使用
            if("KernelNodeAnnotation".equals(type)){
                if (checkKernelNodeValue(ab.getNodePath(),ab.getDesiredValue())) {
                    result += " --> check pass";
                } else {
                    result += " --> check fail";
                    // Newlines are removed the same way as in checkKernelNodeValue, so the value
                    // shown matches the value that was compared.
                    String value = Util.getKernelNodeValue(ab.getNodePath()).replaceAll("\n", "");
                    result +=", actuaValue --> '"+value+"'"; 
                }
                processResult(result);
            }
            
            //----------------------校验  sendbroadcast------------
            //检测 sendbroadcast是否能够使用
            if("SendBroadcastAnnotation".equals(type)){
                // Only the package and action decide whether a receiver exists. The component
                // field is not used for broadcasts.
                Intent intent = new Intent();
                if (!TextUtils.isEmpty(ab.getTargetPackage())) {
                    intent.setPackage(ab.getTargetPackage());
                }

                if (!TextUtils.isEmpty(ab.getAction())) {
                    intent.setAction(ab.getAction());
                }
                if (isBroadcastExists(intent)) {
                    result += " --> check pass";
                } else {
                    result += " --> check fail, this Broadcast not exist";
                }
                processResult(result);
            }
            
            //----------------------校验   startactivity------------
            //检测startactivity是否能够使用
            if("StartActivityAnnotation".equals(type)){
                Intent intent = new Intent();
                if (!TextUtils.isEmpty(ab.getComponent())) {
                    // The component must have the form package/fully-qualified-class. com[0]
                    // becomes the package and com[1] the class.
                    String[] com = ab.getComponent().split("/");
                    intent.setClassName(com[0], com[1]);
                }

                if (!TextUtils.isEmpty(ab.getAction())) {
                    intent.setAction(ab.getAction());
                }
                if (isActivityExists(intent)) {
                    result += " --> check pass";
                } else {
                    result += " --> check fail, this Activity not exist";
                }
                processResult(result);
            }
            
            //----------------------校验   startservice------------
            //检测startservice是否能够使用
            if("StartServiceAnnotation".equals(type)){
                Intent intent = new Intent();
                if (!TextUtils.isEmpty(ab.getTargetPackage())) {
                    intent.setPackage(ab.getTargetPackage());
                }

                // "pkg/cls" sets both parts. A bare class name such as "Svc" with targetPackage
                // "com.a" becomes setClassName("com.a", "Svc"). A bare name with no package is
                // left out, so only the package and action are resolved.
                if (!TextUtils.isEmpty(ab.getComponent())) {
                    String[] com = ab.getComponent().split("/");
                    if (com.length > 1) {
                        intent.setClassName(com[0], com[1]);
                    } else if (!TextUtils.isEmpty(ab.getTargetPackage())) {
                        intent.setClassName(ab.getTargetPackage(), com[0]);
                    }
                }

                if (!TextUtils.isEmpty(ab.getAction())) {
                    intent.setAction(ab.getAction());
                }
                if (isServiceExists(intent)) {
                    result += " --> check pass";
                } else {
                    result += " --> check fail, this Service not exist";
                }
                processResult(result);
            }
            
            //----------------------校验   systemfile------------
            //检测systemfile是否能够使用
            if("SystemFileAnnotation".equals(type)){
                if (isSystemFileExists(ab.getDesiredPath())) {
                    result += " --> check pass";
                } else {
                    result += " --> check fail, this SystemFile not exist";
                }
                processResult(result);
            }
            

            //----------------------校验   extapi------------
            //检测extapi是否能够使用
            if("AmigoExtApiAnnotation".equals(type)){
                if (isAmigoExtApiExists(ab.getClassName(),ab.getMethodName())) {
                    result += " --> check pass";
                } else {
                    result += " --> check fail, this ExtApi not exist";
                }
                processResult(result);
            }

         }
    }

    /**
     * The activity counts as present when the package manager resolves the intent to any activity
     * with no flags.
     */
    private boolean isActivityExists(Intent intent) {
        boolean isIntentSafe = false;
        ResolveInfo rInfo = getPackageManager().resolveActivity(intent, 0);
        if (rInfo != null) {
            isIntentSafe = true;
        }
        return isIntentSafe;
    }

    /**
     * Class.forName throws for an unknown class; the catch logs it and returns false. An empty
     * methodName means the class existing is enough. Otherwise any public method of that name
     * matches, inherited ones included, whatever its parameters. A null methodName throws inside
     * the try, so the result is false.
     */
    private boolean isAmigoExtApiExists(String className,String methodName){
        boolean isAmigoExtApiSafe = false;
        try {
            Class<?> clazz = null;
            clazz = Class.forName(className);
            if (clazz == null) {
                isAmigoExtApiSafe = false;
            } else {
                if (!"".equals(methodName)) {

                    Method[] methods = clazz.getMethods();
                    for (Method method : methods) {
                        String mName = method.getName();
                        if (methodName.equals(mName)) {
                            return true;
                        }
                    }
                    return isAmigoExtApiSafe;
                }
                isAmigoExtApiSafe = true;
            }
        } catch (Exception e) {

            Log.e(TAG, "Exception :"+e);
        }
        return isAmigoExtApiSafe;
    }


    /**
     * Only checks that the path exists, not that it can be read.
     */
    private boolean isSystemFileExists(String desiredPath){
        boolean isSystemFileSafe = false;
        File file = new File(desiredPath);
        if(file.exists()){
            isSystemFileSafe = true;
        }
        return isSystemFileSafe;
    }
    
    
    /**
     * Any non-null cursor counts as present, even an empty one. Exceptions from parsing or
     * querying are logged and give false. The cursor is closed in finally so no query leaves it
     * open.
     */
    private boolean isProviderExists(String uriStr) {
        boolean isProviderSafe = false;
        Cursor c = null;
        try {
            Uri CONTENT_URI = Uri.parse(uriStr);
            c = getContentResolver().query(CONTENT_URI, null, null, null, null);
            if (c != null) {
                isProviderSafe = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "providerExists", e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return isProviderSafe;
    }

    /**
     * desiredValue may list allowed values separated by "|". For example, "1|2" passes when the
     * property reads "2". A value without "|" must equal the property exactly.
     */
    private boolean checkSystemPropValue(String name, String desiredValue) {
        boolean isCheckSystemPropValueSafe = false;
        if (desiredValue.contains("|")) {
            String[] values = desiredValue.split("\\|");
            for (int i = 0; i < values.length; i++) {
                if (Util.getSystemProperties(name, "").equals(values[i])) {
                    return true;
                }
            }
            return isCheckSystemPropValueSafe;
        }
        String value = Util.getSystemProperties(name, "-10000");
        isCheckSystemPropValueSafe = desiredValue.equals(value);

        return isCheckSystemPropValueSafe;
    }

    /**
     * Resolves the intent to a service with no flags; a null match means no such service.
     */
    private boolean isServiceExists(Intent intent) {
        boolean isIntentSafe = false;
        ResolveInfo rInfo = getPackageManager().resolveService(intent, 0);
        if (rInfo != null) {
            isIntentSafe = true;
        }
        return isIntentSafe;

    }

    /**
     * Newlines are removed before the exact comparison, so node content "1\n" matches the desired
     * value "1".
     */
    private boolean checkKernelNodeValue(String path,String desiredValue) {
        boolean isCheckKernelNodeValueSafe = false;
        Log.i(TAG, "path-->"+path);
        String value = Util.getKernelNodeValue(path).replaceAll("\n", "");
        isCheckKernelNodeValueSafe = desiredValue.equals(value);
        return isCheckKernelNodeValueSafe;
    }

    /**
     * Passes when at least one receiver matches the intent.
     */
    private boolean isBroadcastExists(Intent intent) {
        boolean isIntentSafe = false;
        List<ResolveInfo> resolveInfos = getPackageManager().queryBroadcastReceivers(intent, 0);
        if (resolveInfos != null && !resolveInfos.isEmpty()) {
            isIntentSafe = true;
        }
        return isIntentSafe;
    }

    
    
    /**
     * Results are delivered on the thread that runs the check, which is the thread whose Handler
     * was created in onStartCommand.
     */
    void processResult(String result) {
            if (callback != null) {
                callback.reflashMsg(result);
            }
    }

    /**
     * Lets a client in the same process reach the service instance, and through it setCallback.
     */
    public class CheckBinder extends Binder {
        public CheckService getService() {
            return CheckService.this;
        }
    }

}
