package com.valvaro.grass2milk.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * a wrapper class for easy object serialization.
 *
 */
public class SerializationTool {

	/**
	 * serializes any object to a byte array
	 * @param object the object to be serialized
	 * @return the byte array, or null if the object could not be written
	 */
	public static byte[] toBytes(Object object) {
	    // The object and everything it references must implement Serializable.
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    ObjectOutput out = null;
	    try {
	      out = new ObjectOutputStream(bos);   
	      out.writeObject(object);
	    } catch (IOException e) {
	      return null;
		} finally {
	      try {
	        if (out != null) {
	          out.close();
	        }
	      } catch (IOException e) {}
	      try {
	        bos.close();
	      } catch (IOException e) {}
	    }
	    // Closing out first flushes its buffered block data into bos; reading bos earlier could
	    // give truncated bytes. A failed write returns null instead of the bytes written so far.
	    return bos.toByteArray();
	  }
	
	/**
	 * gets an object form a byte array
	 * @param data the byte array
	 * @return the object
	 */
	public static Object fromBytes(byte[] data) {
        Object result = null;
        if(data != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            ObjectInput in = null;
            try {
              in = new ObjectInputStream(bis);
              // The stored class must be on the classpath with a matching serialVersionUID;
              // callers cast the result.
              result = in.readObject(); 
            } catch (StreamCorruptedException e)     {}
              catch (IOException e) {}
              catch (ClassNotFoundException e) {
            } finally {
              try {
                if (in != null) {
                  in.close();
                }
              } catch (IOException e) {}
              try {
                bis.close();
              } catch (IOException e) {}
            }
        }
        // Null data, corrupt bytes and unknown classes all yield null, so callers cannot tell a
        // stored null from a failure.
        return result;
    }

}
