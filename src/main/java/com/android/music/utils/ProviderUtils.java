/*
 * Calls query, bulkInsert, update, insert and delete on a content provider through reflected
 * Method objects that the caller supplies. Each helper counts the reflected method's parameters
 * and picks the matching argument layout. It passes null for selection and trailing arguments and,
 * in the longest form, the package name first. A count with no matching branch makes no call, and
 * any exception is printed and swallowed, so callers see only the default result.
 */
package com.android.music.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.IContentProvider;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.Method;

public class ProviderUtils {

    /**
     * Returns null when the parameter count is not 5, 6 or 7 or the call throws; a returned cursor
     * belongs to the caller to close.
     */
    public static Cursor query(IContentProvider provider, Method queryMethod, Context context,
            Uri uri, String[] filter, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            int methodParaCnt = queryMethod.getGenericParameterTypes().length;//反射
            if(methodParaCnt == 5) {
                cursor = (Cursor)queryMethod.invoke(provider, uri, filter, selection, selectionArgs, null);
            } else if(methodParaCnt == 6) {
                cursor = (Cursor)queryMethod.invoke(provider, uri, filter, selection, selectionArgs, null, null);
            } else if (methodParaCnt == 7) {
                // The 7-parameter form takes the calling package name before the uri, followed by
                // nulls for the two trailing arguments.
                cursor = (Cursor)queryMethod.invoke(provider, context.getPackageName(), uri, filter, selection, selectionArgs, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public static void bulkInsert(IContentProvider provider, Method bulkinsertMethod, String packageName, Uri uri,
            ContentValues[] contentValuesArray) {
        try {
            int methodParaCnt = bulkinsertMethod.getGenericParameterTypes().length;//反射
            if (methodParaCnt == 2) {
                bulkinsertMethod.invoke(provider, uri, contentValuesArray);
            } else if(methodParaCnt == 3) {
                bulkinsertMethod.invoke(provider, packageName, uri, contentValuesArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The row count from the provider is discarded, and a failure is only printed, so callers
     * cannot tell whether anything changed.
     */
    public static void update(IContentProvider provider, Method updateMethod, String packageName, Uri uri, ContentValues contentValues) {
        try {
            int methodParaCnt = updateMethod.getGenericParameterTypes().length;//反射
            if (methodParaCnt == 3) {
                updateMethod.invoke(provider, uri, contentValues, null);
            } else if(methodParaCnt == 4) {
                updateMethod.invoke(provider, uri, contentValues, null, null);
            } else if(methodParaCnt == 5) {
                updateMethod.invoke(provider, packageName, uri,  contentValues, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Uri insert(IContentProvider provider, Method insertMethod, String packageName, Uri uri,
            ContentValues contentValues) {
        Uri retUri = null;
        try {
            int methodParaCnt = insertMethod.getGenericParameterTypes().length;//反射
            if(methodParaCnt == 2) {
                retUri = (Uri) insertMethod.invoke(provider, uri, contentValues);
            } else if (methodParaCnt == 3) {
                retUri = (Uri) insertMethod.invoke(provider, packageName, uri, contentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retUri;
    }

    public static int delete(IContentProvider provider,Method deleteMethod, String packageName, Uri uri) {
        // -1 signals that no call was made or the call failed, since a real row count is never
        // negative.
        int rows = -1;
        try {
            int methodParaCnt = deleteMethod.getGenericParameterTypes().length;//反射
            if (methodParaCnt == 2) {
                rows = (Integer) deleteMethod.invoke(provider, uri, null);
            } else if(methodParaCnt == 3) {
                rows = (Integer) deleteMethod.invoke(provider, uri, null, null);
            } else if(methodParaCnt == 4) {
                rows = (Integer) deleteMethod.invoke(provider, packageName, uri, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }
}
