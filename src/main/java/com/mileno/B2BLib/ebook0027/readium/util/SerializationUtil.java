/*
 * Turns Serializable objects into strings and back using Java object serialization, with
 * StringCodec converting between the serialized bytes and text. Both methods log any exception
 * under the "ipr" tag and return null instead of throwing, and close their streams again in
 * finally blocks.
 */
package com.mileno.B2BLib.ebook0027.readium.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializationUtil
{
	private static String TAG = "IprSerializableUtil";

	public static Serializable deserialize(String string)
	{
		ObjectInputStream objectInputStream = null;
		Serializable result = null;
		try
		{
			// Any failure, from decoding through readObject, falls to the catch and leaves the
			// result null.
			byte[] bytes = StringCodec.decode(string);
			objectInputStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
			Object object = objectInputStream.readObject();
			objectInputStream.close();
			result = (Serializable) object;
		}
		catch (Exception exception)
		{
			Log.e("ipr", TAG + " Exception, " + exception.getMessage());
		}
		finally
		{
			if (objectInputStream != null)
			{
				try
				{
					objectInputStream.close();
				}
				catch (IOException e)
				{	}
			}
		}

		return result;
	}

	public static String serialize(Serializable object)
	{
		ObjectOutputStream objectOutputStream = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		String result = null;

		try
		{
			byteArrayOutputStream = new ByteArrayOutputStream();

			objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);

			objectOutputStream.writeObject(object);
			// Closing flushes the object stream, so the byte array holds the complete serialized
			// form before it is encoded.
			objectOutputStream.close();

			// new String uses the platform default charset to turn the encoded bytes into text.
			result = new String(StringCodec.encode(byteArrayOutputStream
					.toByteArray()));
		}
		catch (Exception exception)
		{
			Log.e("ipr", TAG + " Exception, " + exception.getMessage());
		}
		finally
		{
			if (objectOutputStream != null)
			{
				try
				{
					objectOutputStream.close();
				}
				catch (IOException e)
				{}
			}
			if (byteArrayOutputStream != null)
			{
				try
				{
					byteArrayOutputStream.close();
				}
				catch (IOException e)
				{ }
			}
		}

		return result;
	}
}
