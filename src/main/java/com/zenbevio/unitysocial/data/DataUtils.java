/*
 * Converts data between the shapes the bridge code uses: Java maps and arrays into org.json
 * values, org.json objects into Android Bundles, and React Native ReadableMap/ReadableArray trees
 * into HashMap and ArrayList trees. It also builds MD5 hex strings and turns nanosecond spans into
 * seconds. mapToJson passes each value through toJsonValue, which recurses into arrays through
 * arrayToJson, while jsonToBundle calls itself for nested objects. readValue, readMap and
 * readArray call each other to walk a React tree of any depth, and both MD5 helpers finish in
 * digestToHex. All members are static and share no state.
 */
package com.zenbevio.unitysocial.data;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.zenbevio.unitysocial.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUtils
{
	/**
	 * Each value goes through toJsonValue, and a value it cannot convert comes back as Java null.
	 * org.json's put removes the key for a null value, so such entries are missing from the result
	 * rather than stored as JSON null.
	 */
	public static JSONObject mapToJson( Map<String, Object> aData ) throws JSONException
	{
		JSONObject json_data = new JSONObject();

		for( Map.Entry<String, Object> entry : aData.entrySet() )
		{
			String key = entry.getKey();
			Object value = entry.getValue();

			json_data.put( key, toJsonValue( value ) );
		}

		return( json_data );
	}

	/**
	 * The difference is divided by 1e9, so a start of 1000000000 and an end of 3500000000 give
	 * 2.5. An end earlier than the start gives a negative result.
	 */
	public static double elapsedSeconds( long aStartNS, long aEndNS )
	{
		return( (double)( aEndNS - aStartNS ) / 1000000000.0 );
	}

	/**
	 * The checks run in a fixed order. Null becomes JSONObject.NULL, and values already in
	 * org.json form pass through. Collections, arrays and maps are wrapped, while boxed primitives
	 * and String are kept as they are. Any other class from a java. package becomes its toString
	 * text. Everything else, and any exception while converting, yields null.
	 */
	private static Object toJsonValue( final Object aInto )
	{
		Object                            to = aInto;

		if( aInto == null )
			to = JSONObject.NULL;
		else if( aInto instanceof JSONArray || aInto instanceof JSONObject || aInto.equals( JSONObject.NULL ) )
			to = aInto;
		else
		{
			try
			{
				if( aInto instanceof Collection )
					to = new JSONArray( (Collection)aInto );
				else if( aInto.getClass().isArray() )
					to = arrayToJson( aInto );
				else if( aInto instanceof Map )
					to = new JSONObject( (Map)aInto );
				else if( aInto instanceof Boolean || aInto instanceof Byte || aInto instanceof Character || aInto instanceof Double || aInto instanceof Float || aInto instanceof Integer || aInto instanceof Long || aInto instanceof Short || aInto instanceof String )
					to = aInto;
				else if( aInto.getClass().getPackage().getName().startsWith( "java." ) )
					to = aInto.toString();
				else
					to = null;
			}
			catch( Exception exception )
			{
				to = null;
			}
		}

		return( to );
	}

	/**
	 * Each element is read through java.lang.reflect.Array, which boxes primitives, so an int[]
	 * {1, 2} becomes [1,2]. Elements go back through toJsonValue, so nested arrays convert as
	 * well.
	 */
	private static JSONArray arrayToJson( final Object aFrom ) throws JSONException
	{
		if( !aFrom.getClass().isArray() ) throw new JSONException( "Not a primitive data: " + aFrom.getClass() );

		final int                         length = Array.getLength( aFrom );
		JSONArray                         array = new JSONArray();

		for( int i = 0; i < length; i++ ) array.put( toJsonValue( Array.get( aFrom, i ) ) );

		return( array );
	}

	/**
	 * Nested objects become nested Bundles and arrays become typed Bundle arrays. Only String,
	 * Integer, Double and Boolean scalars are kept; longs and JSON nulls are skipped.
	 */
	static public Bundle jsonToBundle( JSONObject aJsonData ) throws JSONException
	{
		Bundle bundle = new Bundle();

		Iterator iterator = aJsonData.keys();
		while( iterator.hasNext() )
		{
			String key = (String)iterator.next();

			// Arrays are tested before objects and scalars, so a key holding a JSONArray never
			// reaches the scalar branch.
			if( aJsonData.optJSONArray( key ) != null )
			{
				JSONArray array = aJsonData.optJSONArray( key );

				if( array.length() > 0 )
				{
					// The first element alone picks the Bundle type, and later elements of another
					// type are dropped: ["a", 1, "b"] stores {"a", "b"}. If the first element is a
					// Boolean, Long, nested array or JSON null, no branch matches and the key is
					// left out.
					Object value = array.get( 0 );

					if( value instanceof JSONObject )
					{
						ArrayList< Bundle > list = new ArrayList< Bundle >();

						for( int i = 0; i < array.length(); i++ )
						{
							JSONObject obj = array.optJSONObject( i );
							if( obj != null ) list.add( jsonToBundle( obj ) );
						}

						Bundle[] data = new Bundle[ list.size() ];
						list.toArray( data );

						bundle.putParcelableArray( key, data );
					}
					else if( value instanceof String )
					{
						ArrayList< String > list = new ArrayList< String >();

						for( int i = 0; i < array.length(); i++ )
						{
							Object obj = array.get( i );
							if( obj instanceof String ) list.add( (String)obj );
						}

						String[] data = new String[ list.size() ];
						list.toArray( data );

						bundle.putCharSequenceArray( key, data );
					}
					else if( value instanceof Integer )
					{
						ArrayList< Integer > list = new ArrayList< Integer >();

						for( int i = 0; i < array.length(); i++ )
						{
							Object obj = array.get( i );
							if( obj instanceof Integer ) list.add( (Integer)obj );
						}

						bundle.putIntegerArrayList( key, list );
					}
					else if( value instanceof Double )
					{
						ArrayList< Double > list = new ArrayList< Double >();

						for( int i = 0; i < array.length(); i++ )
						{
							Object obj = array.get( i );
							if( obj instanceof Double ) list.add( (Double)obj );
						}

						// Values are unboxed into a primitive double array, unlike the Integer
						// branch, which keeps an ArrayList.
						double[] data = new double[ list.size() ];
						for( int i = 0; i < list.size(); i++ ) data[ i ] = list.get( i );
						bundle.putDoubleArray( key, data );
					}
				}
				else
				{
					// Empty arrays are stored as empty int arrays
					bundle.putIntArray( key, new int[] {} );
				}
			}
			else if( aJsonData.optJSONObject( key ) != null )
			{
				bundle.putParcelable( key, jsonToBundle( aJsonData.optJSONObject( key ) ) );
			}
			else
			{
				Object value = aJsonData.get( key );

				if( value instanceof String ) bundle.putString( key, (String)value );
				else if( value instanceof Integer ) bundle.putInt( key, (Integer)value );
				else if( value instanceof Double ) bundle.putDouble( key, (Double)value );
				else if( value instanceof Boolean ) bundle.putBoolean( key, (Boolean)value );
			}
		}

		return( bundle );
	}
	public static String digestToHex( final MessageDigest aDigest )
	{
		// Create Hex String
		byte[] bytes = aDigest.digest();
		// digest() finishes and resets the digest. BigInteger with signum 1 reads the bytes as a
		// positive number, and toString(16) drops leading zeros. %32s then pads on the left with
		// spaces, which become '0'. An MD5 whose first byte is 0x00 gives 30 hex digits and is
		// padded back to 32.
		String md5Hex = String.format( "%32s", new BigInteger( 1, bytes ).toString( 16 ) ).replace( ' ', '0' ).toLowerCase();

		return( md5Hex );
	}

	public static String md5OfBytes( final byte[] aBuffer )
	{
		// Obtain a new message digest object.
		MessageDigest digest;
		try
		{
			digest = MessageDigest.getInstance( "MD5" );
		}
		catch( NoSuchAlgorithmException e )
		{
			Logger.warning( "Exception while getting digest" );
			return( "" );
		}

		digest.update( aBuffer );

		return digestToHex( digest );
	}

	/**
	 * Returns an empty string if MD5 is unavailable or the file cannot be opened, but throws
	 * RuntimeException if reading fails partway.
	 */
	public static String md5OfFile( final File aFile )
	{
		MessageDigest md5;
		try
		{
			md5 = MessageDigest.getInstance( "MD5" );
		}
		catch( final NoSuchAlgorithmException e )
		{
			Logger.warning( "Exception while getting digest", e );
			return( "" );
		}

		InputStream is;
		try
		{
			is = new FileInputStream( aFile );
		}
		catch( final FileNotFoundException e )
		{
			Logger.warning( "Exception while getting FileInputStream", e );
			return( "" );
		}

		// The file is hashed in 8192-byte chunks, so it is never held in memory whole. read
		// returns -1 at end of file, which stops the loop.
		final byte[] buf = new byte[ 8192 ];
		int len;
		try
		{
			while( ( len = is.read( buf ) ) > 0 ) md5.update( buf, 0, len );
		}
		catch( final IOException e )
		{
			throw new RuntimeException( "Unable to process file for MD5", e );
		}
		finally
		{
			try
			{
				is.close();
			}
			catch( final IOException e )
			{
				Logger.warning( "Exception on closing MD5 input stream", e );
			}
		}

		return digestToHex( md5 );
	}

	public static Object readValue( @Nullable ReadableMap aMap, String aKey )
	{
		Object value = null;
		if( aMap != null )
		{
			ReadableType mapType = aMap.getType( aKey );
			switch( mapType )
			{
			case Null:
				value = null;
				break;
			case Boolean:
				value = aMap.getBoolean( aKey );
				break;
			case Number:
				double number = aMap.getDouble( aKey );
				// Whole numbers within int range become Integer: 3.0 gives 3, and 3.5 stays
				// Double. 3e10 overflows the cast, which saturates to Integer.MAX_VALUE, so the
				// comparison fails and the value stays Double.
				if( number == (int)number ) value = (int)number;
				else value = number;
				break;
			case String:
				value = aMap.getString( aKey );
				break;
			case Map:
				value = readMap( aMap.getMap( aKey ) );
				break;
			case Array:
				value = readArray( aMap.getArray( aKey ) );
				break;
			default:
				throw new IllegalArgumentException( "Could not convert object with key: " + aKey + "." );
			}
		}
		return( value );
	}

	/**
	 * Yields null, not an empty map, both for a null input and for a map with no keys, so callers
	 * must treat null as empty. HashMap does not keep the key order.
	 */
	public static Map<String, Object> readMap( @Nullable ReadableMap aMap )
	{
		Map<String, Object> properties = null;
		if( aMap != null )
		{
			ReadableMapKeySetIterator iterator = aMap.keySetIterator();
			if( iterator.hasNextKey() )
			{
				properties = new HashMap<>();

				while( iterator.hasNextKey() )
				{
					String key = iterator.nextKey();
					properties.put( key, readValue( aMap, key ) );
				}
			}
		}
		return( properties );
	}

	public static List<Object> readArray( @Nullable ReadableArray aReadableArray )
	{
		// Unlike readMap, an empty input gives an empty list; only a null input gives null.
		List<Object> array = null;
		if( aReadableArray != null )
		{
			array = new ArrayList<>( aReadableArray.size() );
			for( int i = 0; i < aReadableArray.size(); i++ )
			{
				ReadableType readableType = aReadableArray.getType( i );
				switch( readableType )
				{
				case Null:
					array.add( null );
					break;
				case Boolean:
					array.add( aReadableArray.getBoolean( i ) );
					break;
				case Number:
					// Can be int or double.
					double number = aReadableArray.getDouble( i );
					if( number == (int)number ) array.add( (int)number );
					else array.add( number );
					break;
				case String:
					array.add( aReadableArray.getString( i ) );
					break;
				case Map:
					array.add( readMap( aReadableArray.getMap( i ) ) );
					break;
				case Array:
					array.add( readArray( aReadableArray.getArray( i ) ) );
					break;
				default:
					throw new IllegalArgumentException( "Could not convert object with index: " + i + "." );
				}
			}
		}

		return( array );
	}
}
