/*
 * Saves and loads single Serializable objects as files in the application's private storage,
 * either plainly or through a password-keyed cipher stream. An encrypted file starts with a
 * 16-byte IV followed by the encrypted serialized object, so the reader must consume the IV before
 * building its decrypt stream. Write failures and unexpected read failures delete the file, so a
 * damaged entry is not read again. Every failed read returns null.
 */
package app.storage;

import android.content.Context;

import app.core3.HashUtils;
import app.core3.IoUtils;
import logging.Logger;
import app.crypto.CipherStreams;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

public class ObjectFileStore
{
	public static boolean writeObject(Context context, Serializable object, final String fileName)
	{
		// A null object writes nothing and leaves any existing file untouched.
		if(object == null) return false;

		FileOutputStream fileStream = null;

		ObjectOutputStream objectStream = null;

		try
		{
			// Mode 0 is Context.MODE_PRIVATE, which replaces any existing file of that name.
			fileStream = context.getApplicationContext().openFileOutput(fileName, 0);

			objectStream = new ObjectOutputStream(fileStream);

			objectStream.writeObject(object);

			fileStream.getFD().sync();

			return true;
		}
		catch(Exception exception)
		{
			Logger.logException(exception);

			// The partly written file is removed, so later reads find no file instead of a
			// truncated stream.
			ObjectFileStore.delete(context, fileName);

			return false;
		}
		finally
		{
			IoUtils.closeQuietly(objectStream);
			IoUtils.closeQuietly(fileStream);
		}
	}

	public static boolean writeEncryptedObject(Context context, Serializable object, final String fileName, final String password)
	{
		if(object == null) return false;

		byte[] iv;

		FileOutputStream fileStream = null;

		CipherOutputStream decryptedCipherStream = null;

		ObjectOutputStream objectStream = null;

		try
		{
			// A fresh IV on each write means the same object and password give different file
			// bytes.
			iv = CipherStreams.generateIv();

			fileStream = context.getApplicationContext().openFileOutput(fileName, 0);

			// The first 16 bytes of the file hold the IV.
			fileStream.write(iv, 0, 16);

			// The salt comes from HashUtils.md5 of the package name, and readEncryptedObject must
			// pass the same value.
			decryptedCipherStream = CipherStreams.createEncryptStream(password, HashUtils.md5(context.getPackageName()), iv, fileStream);

			objectStream = new ObjectOutputStream(decryptedCipherStream);

			objectStream.writeObject(object);

			fileStream.getFD().sync();

			// Closing the object stream also closes the cipher stream beneath it, which writes the
			// final cipher block before returning.
			objectStream.close();

			return true;
		}
		catch(Exception exception)
		{
			Logger.logException(exception);

			ObjectFileStore.delete(context, fileName);

			return false;
		}
		finally
		{
			IoUtils.closeQuietly(objectStream);
			IoUtils.closeQuietly(decryptedCipherStream);
			IoUtils.closeQuietly(fileStream);
		}
	}

	public static <T extends Serializable> T readObject(Context context, final String fileName)
	{
		FileInputStream fileStream = null;

		ObjectInputStream objectStream = null;

		try
		{
			fileStream = context.getApplicationContext().openFileInput(fileName);

			objectStream = new ObjectInputStream(fileStream);

			// The cast is unchecked, so a stored object of another type surfaces as a
			// ClassCastException where the caller assigns the result, not here.
			return (T)objectStream.readObject();
		}
		catch(FileNotFoundException fileNotFound)
		{
			// A missing file is only logged; nothing is deleted and null is returned.
			Logger.log("ObjectToFile: File not found: " + fileName);
		}
		catch(Exception exception)
		{
			Logger.logException(exception);

			ObjectFileStore.delete(context, fileName);
		}
		finally
		{
			IoUtils.closeQuietly(objectStream);
			IoUtils.closeQuietly(fileStream);
		}

		return null;
	}

	public static <T extends Serializable> T readEncryptedObject(Context context, final String fileName, final String password)
	{
		FileInputStream fileStream = null;

		CipherInputStream decryptCipherStream = null;

		ObjectInputStream objectStream = null;

		try
		{
			byte[] iv = new byte[16];

			fileStream = context.getApplicationContext().openFileInput(fileName);

			// The first 16 bytes of the file hold the IV.
			fileStream.read(iv, 0, 16);

			decryptCipherStream = CipherStreams.createDecryptStream(password, HashUtils.md5(context.getPackageName()), iv, fileStream);

			objectStream = new ObjectInputStream(decryptCipherStream);

			return (T)objectStream.readObject();
		}
		catch(StreamCorruptedException e)
		{
			// A corrupted stream header is logged as a wrong password and the file is kept, unlike
			// the general failure case below, which deletes it.
			Logger.log("ObjectToFile: Wrong password provided for: " + fileName);
		}
		catch(FileNotFoundException fileNotFound)
		{
			Logger.log("ObjectToFile: File not found: " + fileName);
		}
		catch(Exception exception)
		{
			Logger.logException(exception);

			ObjectFileStore.delete(context, fileName);
		}
		finally
		{
			IoUtils.closeQuietly(objectStream);
			IoUtils.closeQuietly(decryptCipherStream);
			IoUtils.closeQuietly(fileStream);
		}

		return null;
	}

	public static boolean delete(Context context, String fileName)
	{
		// Returns false when no file of that name existed or it could not be deleted.
		return context.getApplicationContext().deleteFile(fileName);
	}
}
