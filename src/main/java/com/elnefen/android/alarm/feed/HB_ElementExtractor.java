/*
 * Contract for turning raw feed bytes, or a map of named byte arrays, into a list of parsed
 * objects.
 */
package com.elnefen.android.alarm.feed;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public interface HB_ElementExtractor 
{
    public List<Object> newArrayOfElementsFromRawData(byte[]  rawData, AtomicInteger extractionStatus);
    
    public List<Object> newArrayOfElementsFromDictionaryOfRawData(Map<String, byte[]> dictionaryOfRawData);
}
