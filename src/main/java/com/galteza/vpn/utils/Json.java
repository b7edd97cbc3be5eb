/*
 * Reads values from parsed JSON trees without throwing. get walks a path of String keys and
 * Integer indexes through nested JSONObject and JSONArray nodes and returns null on any miss or
 * type mismatch. The typed getters pass that result through the obj2 converters, which turn null
 * or an unsupported type into a default: 0, 0.0, "", false, the current time, or an empty object,
 * array or list. Collection helpers skip elements of the wrong type, and the put and create
 * helpers also swallow JSON errors.
 */
package com.galteza.vpn.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for working with JSON Object
 */

public class Json {

    /**
     * Converting an object into an int, if possible, or 0
     */
    static public Integer obj2int(Object object) {
        return obj2int(object, 0);
    }

    /**
     * Converting an object into an int, if possible, or defaultValue
     */
    static public Integer obj2int(Object object, int defaultValue) {
        try {
            if (object != null) {
                if (object instanceof Integer) {
                    return (Integer) object;
                }
                if (object instanceof String) {
                    // Integer.decode accepts signs and hex or octal prefixes, so "0x10" gives 16
                    // and "010" gives 8; text that does not parse falls through to defaultValue.
                    // Only Integer and String are converted; any other type, such as Long or
                    // Double, gives defaultValue.
                    return Integer.decode((String) object);
                }
            }
        } catch (Throwable ignored) {
        }
        return defaultValue;
    }

    /**
     * Converting an object into a date
     */
    static public Date obj2date(Object object) {
        try {
            if (object != null) {
                if (object instanceof Date) {
                    return (Date) object;
                }
                // A Long is read as milliseconds since the epoch, and so is a numeric String
                // below; an Integer is not handled and gives the current time.
                if (object instanceof Long) {
                    return new Date((Long) object);
                }
                if (object instanceof String) {
                    return new Date(Long.decode((String) object));
                }
            }
        } catch (Throwable ignored) {
        }
        // For null or unparsable input the result is the current time, never null.
        return new Date();
    }

    /**
     * Converting an object to a double
     */
    static public Double obj2double(Object object) {
        try {
            if (object != null) {
                if (object instanceof Double) return (Double) object;
                if (object instanceof Float) return (double) (Float) object;
                if (object instanceof String) return Utils.string2double((String) object);
                if (object instanceof Integer) return (double) (Integer) object;
                if (object instanceof Long) return (double) (Long) object;
            }
        } catch (Throwable ignored) {
        }
        // 0.0 for null or any type not listed, such as Boolean.
        return 0.0D;
    }

    private static String unicodeFromByteArray(byte[] buf) {
        try {
            return new String(buf, "UTF-8");
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     *      An Java object whith unknown type
     *
     * @return String
     */
    static public String obj2string(Object object) {
        // Boolean, Float and other types are not handled and give "".
        if (object != null) {
            if (object instanceof Integer) {
                return String.valueOf(object);
            }
            if (object instanceof String) {
                return (String) object;
            }
            if (object instanceof Double) {
                return String.valueOf(object);
            }
            if (object instanceof Long) {
                return Long.toString((Long) object);
            }
            // Byte arrays are decoded as UTF-8, and "" is returned if decoding fails.
            if (object instanceof byte[]) {
                return unicodeFromByteArray((byte[]) object);
            }
        }
        return "";
    }

    /**
     *          JsObject which presents boolean JS value or integer/string.
     *
     *  @return "true" for not empty Strings other than "false" and "0", not zero values, true booleans
     */
    @SuppressWarnings("RedundantIfStatement")
    static public boolean obj2bool(Object object) {
        if (object != null) {
            if (object instanceof Boolean) {
                return (Boolean) object;
            }
            if (object instanceof Integer) {
                if ((Integer) object == 0) return false;
                else return true;
            }
            if (object instanceof Long) {
                if ((Long) object == 0) return false;
                else return true;
            }
            if (object instanceof String) {
                // The check ignores case, so "False" and "FALSE" give false, while "no" or "0.0"
                // give true.
                String string = obj2string(object).toLowerCase();
                if (string.length() > 0 && !string.equals("false") && !"0".equals(string))
                    return true;
                else return false;
            }
        }
        // Null, Double and any other type give false.
        return false;
    }

    /**
     *      Custom method for easy retrieval of different types of
     *  nested objects with a single call if we want to call a method with
     *  an unknown data type in the receiving place - as a result, we get an Object
     *
     *  @return Object
     */
    static public Object get(Object object, Object... path) {
        // For example, get(obj, "payload", "items", 0) reads obj.payload.items[0]. Each String
        // step casts the current node to JSONObject, and each other step casts it to JSONArray
        // with an Integer index. A missing key, an index out of range or a wrong node type throws,
        // and the result becomes null. A JSON null value comes back as JSONObject.NULL, not null.
        try {
            for (Object step : path) {
                if (step instanceof String) {
                    object = ((JSONObject) object).get((String) step);
                } else {
                    object = ((JSONArray) object).get((Integer) step);
                }
            }
        } catch (Throwable ignored) {
            object = null;
        }
        return object;
    }

    /**
     *          Has param or not
     */
    public static boolean has(Object object, Object... path) {
        // Also true for a key that holds JSON null, since get returns JSONObject.NULL for it.
        return (get(object, path) != null);
    }

    static public boolean getBool(Object object, Object... path) {
        return obj2bool(get(object, path));
    }

    static public String getString(Object object, Object... path) {
        return obj2string(get(object, path));
    }

    /**
     *
     * @param strCompare is a value to check
     *
     *                   Returns true only when the value from the JSON
     *                   is equal with strCompare
     */
    static public boolean isStringEquals(String strCompare, Object object, Object... path) {
        // The value is first made into text by getString, so the number 5 is compared as "5" and a
        // missing path as "".
        return Utils.isStringsEquals(strCompare, getString(object, path));
    }

    static public int getInt(JSONObject object, Object... path) {
        // Goes through obj2int, so a value stored as Long or Double gives 0.
        return obj2int(get(object, path));
    }

    static public int getInt(JSONArray object, Object... path) {
        return obj2int(get(object, path));
    }

    static public double getDouble(JSONObject object, Object... path) {
        return obj2double(get(object, path));
    }

    static public float getFloat(JSONObject object, Object... path) {
        // Read as a double, then narrowed to float.
        return obj2double(get(object, path)).floatValue();
    }

    static public Date getDate(JSONObject object, Object... path) {
        return obj2date(get(object, path));
    }

    static public JSONObject getJson(JSONObject object, Object... path) {
        Object result = get(object, path);
        if (result instanceof JSONObject) {
            return (JSONObject) result;
        }
        // On a miss a new empty object is returned, so writes to it do not reach the source tree.
        return new JSONObject();
    }

    static public JSONObject getJson(JSONArray object, Object... path) {
        Object result = get(object, path);
        if (result instanceof JSONObject) {
            return (JSONObject) result;
        }
        return new JSONObject();
    }

    static public JSONArray getArray(JSONObject object, Object... path) {
        Object result = get(object, path);
        if (result instanceof JSONArray) {
            return (JSONArray) result;
        }
        // On a miss a new empty array is returned, so writes to it do not reach the source tree.
        return new JSONArray();
    }

    static public List<String> getStringsArray(JSONObject object, Object... path) {
        Object result = get(object, path);
        ArrayList<String> array = new ArrayList<>();
        if (result instanceof JSONArray) {
            JSONArray arr = (JSONArray) result;
            for (int i = 0; i < arr.length(); i++) {
                try {
                    Object value = arr.get(i);
                    // Elements that are not strings, numbers included, are skipped rather than
                    // converted.
                    if (value instanceof String) {
                        array.add((String) value);
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        return array;
    }

    static public ArrayList<JSONObject> getArrayList(JSONObject object, Object... path) {
        Object result = get(object, path);
        if (result instanceof JSONArray) {
            JSONArray arr = (JSONArray) result;
            // The list is sized to the array, and each element's conversion is left to
            // Utils.jsonArray2json.
            ArrayList<JSONObject> array = new ArrayList<>(arr.length());
            for (int i = 0; i < arr.length(); i++) {
                array.add(Utils.jsonArray2json(arr, i));
            }
            return array;
        }
        return new ArrayList<>();
    }

    /**
     *  Callback for arrayEnumerate, called for each JSON Object of the array
     */
    public interface OnEnumerate {
        void enumerate(int index, JSONObject obj) throws JSONException;
    }

    static public void arrayEnumerate(OnEnumerate enumerate, JSONObject object, Object... path) {
        Object result = get(object, path);
        if (result instanceof JSONArray) {
            JSONArray arr = (JSONArray) result;
            for (int i = 0; i < arr.length(); i++) {
                try {
                    // getJSONObject throws for an element that is not an object, and any exception
                    // from the callback is swallowed as well; in both cases the loop goes on to
                    // the next index.
                    enumerate.enumerate(i, arr.getJSONObject(i));
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     *  @return The ID of the image from the drawables folder by the name obtained from JSON Object
     */
    static public int findDrawable(Context context, Object object, Object... pathTo) {
        try {
            String imageName = getString(object, pathTo);
            // getIdentifier returns 0 when no drawable has that name, the same value as the
            // failure path.
            return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        } catch (Throwable ignored) {
        }
        return 0;
    }

    static public void boolInvert(JSONObject object, String path) {
        try {
            // Flips the flag as Utils.json2bool reads it and stores it back as a real boolean.
            object.put(path, !Utils.json2bool(object, path));
        } catch (Throwable ignored) {
        }
    }

    static public void put(JSONObject object, String path, boolean value) {
        try {
            object.put(path, value);
        } catch (Throwable ignored) {
        }
    }

    static public void put(JSONObject object, String path, String value) {
        try {
            object.put(path, value);
        } catch (Throwable ignored) {
        }
    }

    static public void put(JSONObject object, String path, int value) {
        try {
            object.put(path, value);
        } catch (Throwable ignored) {
        }
    }

    static public void put(JSONObject object, String path, double value) {
        // JSONObject.put throws for NaN or infinite doubles, so such values are dropped without
        // notice.
        try {
            object.put(path, value);
        } catch (Throwable ignored) {
        }
    }

    static public void put(JSONObject object, String path, JSONArray arr) {
        try {
            object.put(path, arr);
        } catch (Throwable ignored) {
        }
    }

    static public JSONObject create(String string) {
        try {
            // Null or malformed text gives an empty object instead of an exception.
            return new JSONObject(string);
        } catch (Throwable ignored) {
        }
        return new JSONObject();
    }
}
