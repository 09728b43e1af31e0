/*
 * Turns Java values into byte arrays for storage and back, with an optional four-byte big-endian
 * type flag in front. encode checks the value's type in a fixed order. Byte, Boolean and byte[]
 * are written as raw bytes, Date as eight big-endian bytes of its millisecond time, and the
 * numeric types, Character and the string types as UTF-8 text. Any other object goes through
 * StreamUtil's Hessian serializer and is gzipped when larger than a configured threshold. decode
 * reads the flag back and picks the matching parser, falling through to gunzip and Hessian
 * deserialization when no type bit matches. The list, set and map overloads apply the single-value
 * methods to each element, and calculateByteSize sums the lengths of already encoded arrays.
 */
package com.garneno.jk.ouser.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * <pre>
 * 处理基本类型、String、StringBuffer、StringBuilder、Date 和 byte[] 的编码，
 * 其他对象使用 hessian 序列化，序列化后超过压缩阈值时做 gzip 压缩。
 * 带类型包装时前四个字节为类型标志。
 * </pre>
 */
public class RCodeHandler {
    private static Logger log = LoggerFactory.getLogger(RCodeHandler.class.getName());
    /**压缩阈值***/
    public static final int compressThreshold = 4 * 1024;

    /**
     * Returns true for the same thirteen types that getMarkerFlag gives a positive flag and that
     * encode writes without Hessian, so these three type chains must change together when a type
     * is added.
     */
    public static boolean isHandled(Object value){
        if(value instanceof Byte){
            return true;
        } else if(value instanceof Boolean){
            return true;
        } else if(value instanceof Integer){
            return true;
        } else if(value instanceof Long){
            return true;
        } else if(value instanceof Character){
            return true;
        } else if(value instanceof String){
            return true;
        } else if(value instanceof StringBuffer){
            return true;
        } else if(value instanceof Float){
            return true;
        } else if(value instanceof Short){
            return true;
        } else if(value instanceof Double){
            return true;
        } else if(value instanceof Date){
            return true;
        } else if(value instanceof StringBuilder){
            return true;
        }else if(value instanceof byte[]){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each handled type gets one distinct bit. Bits 1 and 3 are left out because encode uses 8
     * (bit 3) for Hessian objects and adds 2 (bit 1) when they are gzipped, which keeps those
     * flags from matching any type branch in decode. Unhandled types give -1, which encode
     * replaces.
     */
    public static int getMarkerFlag(Object value){
        if(value instanceof Byte){
            return 1 << 0;
        } else if(value instanceof Boolean){
            return 1 << 13;
        } else if(value instanceof Integer){
            return 1 << 2;
        } else if(value instanceof Long){
            return 1 << 14;
        } else if(value instanceof Character){
            return 1 << 4;
        } else if(value instanceof String){
            return 1 << 5;
        } else if(value instanceof StringBuffer){
            return 1 << 6;
        } else if(value instanceof Float){
            return 1 << 7;
        } else if(value instanceof Short){
            return 1 << 8;
        } else if(value instanceof Double){
            return 1 << 9;
        } else if(value instanceof Date){
            return 1 << 10;
        } else if(value instanceof StringBuilder){
            return 1 << 11;
        }else if(value instanceof byte[]){
            return 1 << 12;
        } else {
            return -1;
        }
    }



    /**
     * <pre>
     * 数据格式控制，解析时要注意
     * isWrap 为 true 时前四个字节为数据类型标志
     * </pre>
     */
    public static byte[] encode(Object value, boolean isWrap) throws Exception {
        if (value == null) {
            throw new RuntimeException("redis encode value can be null");
        }
        byte[] data = null;
        // Computed before the type dispatch; the object branch below overwrites it with 8.
        int flag=getMarkerFlag(value);
        if (value instanceof Byte) {
            data = encode((Byte) value);
        } else if (value instanceof Boolean) {
            data = encode((Boolean) value);
        } else if (value instanceof Integer) {
            // Integer, Long, Float, Short and Double go through encodeAsString, so Integer 42
            // becomes the two UTF-8 bytes of "42" rather than a fixed-width binary form, and
            // decode parses the text back.
            data = encodeAsString((Integer) value);
        } else if (value instanceof Long) {
            data = encodeAsString((Long) value);
        } else if (value instanceof Character) {
            data = encode(String.valueOf(((Character) value).charValue()));
        } else if (value instanceof String) {
            data = encode((String) value);
        } else if (value instanceof StringBuffer) {
            data = encode((StringBuffer) value);
        } else if (value instanceof Float) {
            data = encodeAsString((Float) value);
        } else if (value instanceof Short) {
            data = encodeAsString((Short) value);
        } else if (value instanceof Double) {
            data = encodeAsString((Double) value);
        } else if (value instanceof Date) {
            data = encode((Date) value);
        } else if (value instanceof StringBuilder) {
            data = encode((StringBuilder) value);
        }else if(value instanceof byte[]){
            data= encode((byte[]) value);
        } else {
            
            log.debug("value is object ,now serialize value by hessian");
            // Flag 8 marks a Hessian object, and it becomes 10 once compressed. Neither value has
            // any of the type bits 0, 2 and 4 to 14 set, so decode reaches its final branch for
            // both and then checks bit 1 to decide whether to unzip.
            flag = 8;
            byte[] bytes = StreamUtil.serializeByHessian(value);
            // A blank configured threshold falls back to compressThreshold, 4096 bytes; a
            // non-numeric one makes Integer.parseInt throw NumberFormatException.
            String compressThresholdFromOcc = CacheConfigUtil.getCompressThresholdFromOcc();
            if(StringUtils.isBlank(compressThresholdFromOcc)) {
                compressThresholdFromOcc = String.valueOf(compressThreshold);
            }
            // Only strictly larger content is compressed: with the default threshold, 4096
            // serialized bytes stay as they are and 4097 are gzipped.
            if (bytes.length > Integer.parseInt(compressThresholdFromOcc)) {// 对象序列化之后做压缩处理
                log.debug("value length is " + bytes.length + " lager then " +compressThresholdFromOcc + ", we will gzip it");
                data = StreamUtil.gzip(bytes);
                log.debug("value length is " + data.length + " after gzip");
                flag |= 2;
            } else {
                log.debug("value length is " + bytes.length + " less then " +compressThresholdFromOcc + ", we will not gzip it");
                data = bytes;
            }
            
        }
        // 这里需要做预留的 添加 4个字节的数据
        ByteBuffer buffer = null;
        // When wrapped, the flag goes first as a four-byte big-endian int, which is ByteBuffer's
        // default order, so Integer 42 becomes 00 00 00 04 34 32. Unwrapped output is the data
        // alone and carries no type, so decode can only return it as a String.
        if (isWrap) {
            buffer = ByteBuffer.allocate(data.length+4);
            buffer.putInt(flag);
        } else {
            buffer = ByteBuffer.allocate(data.length);
        }
        buffer.put(data);
        // The backing array is sized exactly to the flag plus the data, so returning it whole adds
        // no trailing bytes.
        return buffer.array();
    }

    public static byte[][] encode(boolean isWrap, Object... values) throws Exception {
        // Returns null for a null or empty argument. Null elements are logged and skipped, and if
        // every element is skipped the method throws with the number of values passed.
        if(values==null|| values.length == 0){
            return null;
        }
        List<byte[]> byteArrays = new ArrayList<byte[]>();
        for (Object value : values) {
            if (value == null) {
                log.error("redis 批量set的value存在空值，该值将会被忽略");
                continue;
            }
            byte[] temp = encode(value, isWrap);
            // Only unwrapped output can be empty, for example from an empty String or byte[],
            // because wrapped output is at least four bytes. Dropped results make the returned
            // array shorter than values, so positions need not match.
            if (temp != null && temp.length > 0) {
                byteArrays.add(temp);
            }
        }
        if(byteArrays.size() == 0) {
            throw new RuntimeException("redis 批量set 值均为空，传入value数组大小-->"+values.length);
        }
        return byteArrays.toArray(new byte[byteArrays.size()][]);
    }

    public static byte[] encode(Object value) throws Exception {
        // The single-value default is wrapped, so the type flag is always written.
        return encode(value, true);
    }

    public static byte[] encode(String value) {
        byte[] bytes = null;
        // UTF-8 is a charset every Java platform must support, so the empty catch is not reached
        // for a non-null value.
        try {
            bytes = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return bytes;
    }

    
    /**
     * Keys and values are both encoded wrapped through encode(Object), so each keeps its type
     * flag. An entry with a null key or value is logged and dropped, and if no entry is left,
     * including for an empty input map, the method throws.
     */
    public static Map<byte[], byte[]> encode(Map<Object, Object> byteMap) throws Exception {
        Map<byte[], byte[]> result = new HashMap<byte[], byte[]>();
        for (Iterator<Map.Entry<Object, Object>> iterator = byteMap.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<Object, Object> entry = iterator.next();
            Object key = entry.getKey();
            Object value = entry.getValue();
            if (key == null || value == null) {
                log.error("redis encode map key and value can't be null,the entry will be discard");
                continue;
            }
            byte[] byteKey = encode(entry.getKey());
            byte[] byteValue = encode(entry.getValue());
            // byte[] keys hash and compare by identity, so each freshly encoded key becomes its
            // own entry even when two keys have equal content.
            result.put(byteKey, byteValue);
        }

        if (result.size() == 0) {
            throw new RuntimeException("redis hMSet operation map value can be null(make sure your key and value both are not null)");
        }
        return result;
    }

    /**
     * Reverses encode(Map): every key and value is decoded as wrapped and so must start with the
     * four-byte flag. A null or empty array decodes to null.
     */
    public static Map<Object, Object> decode(Map<byte[], byte[]> byteMap) throws RuntimeException {
        Map<Object, Object> result = new HashMap<Object, Object>();
        for (Iterator<Map.Entry<byte[], byte[]>> iterator = byteMap.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<byte[], byte[]> entry = iterator.next();
            Object key = decode(entry.getKey());
            Object object = decode(entry.getValue());
            result.put(key, object);
        }
        return result;
    }
    
    public static Set<Object> decode(boolean isWrap,Set<byte[]> byteSet) throws RuntimeException {
        // The LinkedHashSet keeps the input's iteration order. Elements that decode to equal
        // objects collapse into one, so the result can be smaller than byteSet.
        Set<Object> objectList = new LinkedHashSet<Object>(byteSet.size());
        for (Iterator<byte[]> iterator = byteSet.iterator(); iterator.hasNext();) {
            byte[] bytes = iterator.next();
            objectList.add(decode(bytes,isWrap));
        }
        return objectList;
    }
    public static List<Object> decode(boolean isWrap,List<byte[]> byteList) throws RuntimeException {
        // Keeps one result per input element in the same order, with null for a null or empty
        // array.
        List<Object> objectList = new ArrayList<Object>(byteList.size());
        for (Iterator<byte[]> iterator = byteList.iterator(); iterator.hasNext();) {
            byte[] bytes = iterator.next();
            objectList.add(decode(bytes,isWrap));
        }
        return objectList;
    }

    public static Object decode(byte[] b) throws RuntimeException {
        return decode(b, true);
    }

    
    
    
    /**
     * isWrap 为 true 时按前四个字节的类型标志解码，否则按字符串返回
     */
    public static Object decode(byte[] b, boolean isWrap) throws RuntimeException {
        log.debug("redis begin decode value ");
        // Null or empty input gives null before any flag is read, in both modes.
        if (b == null || b.length < 1) {
            return null;
        }
        if (!isWrap) {
            String s = decodeString(b);
            log.debug("isWrap == false ,we will return string-->"+s);
            return s;
        }

        // The first four bytes are the flag and the rest is the content. A wrapped input of one to
        // three bytes makes this size negative, and the allocation throws
        // NegativeArraySizeException.
        byte[] content = new byte[b.length - 4];
        ByteBuffer buffer = ByteBuffer.wrap(b);
        // getInt reads big-endian, matching the putInt in encode.
        int flag = buffer.getInt();
        buffer.get(content);
        // The bits are tested one per branch, and each test keeps only its own bit, so a flag from
        // getMarkerFlag matches exactly one branch. For example, 1024 (bit 10) reaches decodeDate.
        if ((flag & 1<< 0) == (1 << 0)) {
            return  decodeByte( content);
        } else if((flag & 1<< 13) == (1 << 13)){
            return decodeBoolean(content);
        }else if ((flag & 1 << 2) == (1 << 2)) {
            return decodeIntegerAsString( content);
        } else if ((flag & 1 << 14) == (1 << 14)) {
            return decodeLongAsString(content);
        } else if ((flag & 1 << 4) == (1 << 4)) {
            return decodeCharacterAsString(content);
        } else if ((flag & 1 << 5) == (1 << 5)) {
            return decodeString(content);
        } else if ((flag & 1 << 6) == (1 << 6)) {
            return decodeStringBuffer(content);
        } else if ((flag & 1 << 7) == (1 << 7)) {
            return decodeFloatAsString(content);
        } else if ((flag & 1 << 8) == (1 << 8)) {
            return decodeShortAsString(content);
        } else if ((flag & 1 << 9) == (1 << 9)) {
            return decodeDoubleAsString(content);
        } else if ((flag & 1 << 10) == (1 << 10)) {
            return decodeDate(content);
        } else if ((flag & 1 << 11) == (1 << 11)) {
            return decodeStringBuilder(content);
        }  else if ((flag & 1 << 12) == (1 << 12)) {
            return decodeByteArr(content);
        } else {
            log.debug("value is object");
            // Reached for the flags 8 and 10 that encode writes for objects; bit value 2 means
            // gzip was applied, so the content is unzipped before Hessian reads it.
            if ((flag & 2) == 2) {
                log.debug("flag & F_COMPRESSED equals true ,we will unzip it,value length is " + content.length);
                content = StreamUtil.unzip(content);// 内容解压缩
                log.debug("value lenth is " + content.length + "after unzip ");
            }
            log.debug("start deserialize content");
            return StreamUtil.deserializeByHessian(content);
        }
    }

 

    /**
     * Each AsString decoder parses the UTF-8 text written by encodeAsString, and malformed text
     * throws NumberFormatException. For example, the bytes of "3.5" give Double 3.5.
     */
    private static Integer decodeIntegerAsString(byte[] b) throws RuntimeException {
        return Integer.parseInt(decodeString(b));
    }
    private static Long decodeLongAsString(byte[] b) throws RuntimeException {
      return Long.parseLong(decodeString(b));
    }
    private static Character decodeCharacterAsString(byte[] b) throws RuntimeException {
      // Takes the first char of the text, so empty content throws StringIndexOutOfBoundsException.
      return new Character(decodeString(b).charAt(0));
    }
    private static Double decodeDoubleAsString(byte[] b) throws RuntimeException {
      return Double.parseDouble(decodeString(b));
    }

    private static Short decodeShortAsString(byte[] b) throws RuntimeException {
      return Short.parseShort(decodeString(b));
    }
    private static Float decodeFloatAsString(byte[] b) throws RuntimeException {
        return Float.parseFloat(decodeString(b));
    }




    private static Byte decodeByte(byte[] b) {
        // Reads only the first content byte; empty content throws ArrayIndexOutOfBoundsException.
        return new Byte(b[0]);
    }

    private static Boolean decodeBoolean(byte[] b) {
        // Only the byte 1 that encode(Boolean) writes for true reads as true; any other first byte
        // reads as false.
        boolean value = b[0] == 0X01;
        return value ? Boolean.TRUE : Boolean.FALSE;
    }

    private static int decodeInteger(byte[] b) {
        return toInt(b);
    }

    private static Long decodeLong(byte[] b) throws RuntimeException {
        return new Long(toLong(b));
    }

    private static Character decodeCharacter(byte[] b) {
        return new Character((char) decodeInteger(b));
    }

    private static String decodeString(byte[] b) throws RuntimeException {
        try {
            return new String(b, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private static StringBuffer decodeStringBuffer(byte[] b) throws RuntimeException {
        return new StringBuffer(decodeString(b));
    }

    /**
     * Reads four bytes as raw IEEE bits through intBitsToFloat, unlike decodeFloatAsString, which
     * parses text.
     */
    protected static Float decodeFloat(byte[] b) throws RuntimeException {
        Integer bits = decodeInteger(b);
        return new Float(Float.intBitsToFloat(bits.intValue()));
    }

    protected static Short decodeShort(byte[] b) throws RuntimeException {
        return new Short((short) decodeInteger(b));
    }

    protected static Double decodeDouble(byte[] b) throws RuntimeException {
        Long bits = decodeLong(b);
        return new Double(Double.longBitsToDouble(bits.longValue()));
    }

    /**
     * Reads the eight big-endian bytes that encode(Date) writes from getTime, which are
     * milliseconds since the epoch.
     */
    protected static Date decodeDate(byte[] b) {
        return new Date(toLong(b));
    }

    protected static StringBuilder decodeStringBuilder(byte[] b) throws RuntimeException {
        return new StringBuilder(decodeString(b));
    }

    protected static byte[] decodeByteArr(byte[] b) {
        // The content was already copied out of the input array by decode(byte[], boolean), so it
        // is returned as is.
        return b;
    }

    protected static int toInt(byte[] b) {
        // Big-endian, with b[0] the most significant byte. Masking with 0xFF stops sign extension,
        // so {0, 0, 1, 0xFF} gives 256 + 255 = 511.
        return (b[3] & 0xFF) + ((b[2] & 0xFF) << 8) + ((b[1] & 0xFF) << 16) + ((b[0] & 0xFF) << 24);
    }

    protected static long toLong(byte[] b) {
        // The 0xFFL masks make each term a long, so shifts of 32 and more work; with int terms,
        // Java would take the shift distance modulo 32.
        return (b[7] & 0xFFL) + ((b[6] & 0xFFL) << 8) + ((b[5] & 0xFFL) << 16) + ((b[4] & 0xFFL) << 24) + ((b[3] & 0xFFL) << 32) + ((b[2] & 0xFFL) << 40)
                + ((b[1] & 0xFFL) << 48) + ((b[0] & 0xFFL) << 56);
    }

    protected static byte[] encode(Byte value) {
        byte[] b = { value };
        return b;
    }

    protected static byte[] encode(Boolean value) {
        byte[] b = new byte[1];
        if(value){
            b[0]=(byte) 1;
        }else{
            b[0]=(byte) 0;
        }
        return b;
    }

    protected static byte[] encode(int value) {
        return getBytes(value);
    }

    protected static byte[] encode(long value) throws Exception {
        return getBytes(value);
    }

    protected static byte[] encode(Date value) {
        return getBytes(value.getTime());
    }

    protected static byte[] encode(Character value) {
        return encode(String.valueOf(value.charValue()));
    }

    protected static byte[] encode(StringBuffer value) throws RuntimeException {
        return encode(value.toString());
    }

    protected static byte[] encode(StringBuilder value) throws RuntimeException {
        return encode(value.toString());
    }

    protected static byte[] encode(byte[] value) {
        // Returns the same array; encode(Object) then copies it into the new buffer, so the
        // caller's array is not part of the result.
        return value;
    }

    // NOTE：处理Float Double Short Integer Long的处理方式为以String对象处理
    private static byte[] encodeAsString(float value) throws RuntimeException {
        return encode(String.valueOf(value));
    }

    private static byte[] encodeAsString(double value) throws RuntimeException {
        return encode(String.valueOf(value));
    }

    private static byte[] encodeAsString(short value) throws RuntimeException {
        return encode(String.valueOf(value));
    }

    private static byte[] encodeAsString(long value) throws RuntimeException {
        return encode(String.valueOf(value));
    }

    private static byte[] encodeAsString(int value) throws RuntimeException {
        return encode(String.valueOf(value));
    }

    /**
     * Writes the most significant byte first, so 258 becomes 00 00 00 00 00 00 01 02, and toLong
     * turns that back into 258.
     */
    private static byte[] getBytes(long value) {
        byte[] b = new byte[8];
        b[0] = (byte) ((value >> 56) & 0xFF);
        b[1] = (byte) ((value >> 48) & 0xFF);
        b[2] = (byte) ((value >> 40) & 0xFF);
        b[3] = (byte) ((value >> 32) & 0xFF);
        b[4] = (byte) ((value >> 24) & 0xFF);
        b[5] = (byte) ((value >> 16) & 0xFF);
        b[6] = (byte) ((value >> 8) & 0xFF);
        b[7] = (byte) ((value >> 0) & 0xFF);
        return b;
    }

    /**
     * Same big-endian order on four bytes; toInt reverses it.
     */
    private static byte[] getBytes(int value) {
        byte[] b = new byte[4];
        b[0] = (byte) ((value >> 24) & 0xFF);
        b[1] = (byte) ((value >> 16) & 0xFF);
        b[2] = (byte) ((value >> 8) & 0xFF);
        b[3] = (byte) ((value >> 0) & 0xFF);
        return b;
    }


    /**
     * Adds the lengths of all non-null keys and values, and a null or empty map gives 0. Any
     * Throwable during iteration is swallowed, and the sum counted up to that point is returned.
     */
    public static int calculateByteSize(Map<byte[],byte[]> map)
    {
        int length=0;
        try{
            if (map == null || map.size() == 0)
                return length;
                for (Iterator<Map.Entry<byte[], byte[]>> iterator = map.entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry<byte[], byte[]> entry = iterator.next();
                    if(entry.getKey()!=null) {
                        length+=entry.getKey().length;
                    }
                   
                    if(entry.getValue()!=null) {
                        length+=entry.getValue().length;
                    }
                    
                }
        }catch(Throwable t)
        {
            //当出现问题的时候 也不会对 其进行处理
        }
        return length;
    }

    /**
     * Adds the lengths of the non-null arrays, and a null or empty argument gives 0. Any Throwable
     * is swallowed as in the map version.
     */
    public static int calculateByteSize(byte[][] bytes)
    {
        int length=0;
        try{
            if (bytes == null || bytes.length==0)
              return length;
            for (byte[] b : bytes) {
              if(b!=null)
              length += b.length; 
            }
        }catch(Throwable t)
        {
            //当出现问题的时候 也不会对 其进行处理
        }
        return length;
    }
    
}
