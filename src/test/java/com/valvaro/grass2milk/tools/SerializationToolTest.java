/*
 * Checks that SerializationTool returns a String unchanged after a round trip through bytes, and
 * that toBytes gives null when the object holds a non-serializable Object.
 */
package com.valvaro.grass2milk.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class SerializationToolTest {

    @Test
    public void objectsRoundTripAndAFailedWriteGivesNull() {
        assertEquals("map", SerializationTool.fromBytes(SerializationTool.toBytes("map")));
        // Object is not Serializable
        assertNull(SerializationTool.toBytes(new ArrayList<>(Arrays.asList(new Object()))));
    }
}
