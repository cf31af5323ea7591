package sav.exception;

import java.io.IOException;

/**
 * Выбрасывается, если файл не был доступен для чтения.
 */
public class NonReadableFileException extends IOException
{
	/**
	 * Создает исключение с заданным сообщением.
	 */
public NonReadableFileException(String msg)
{
	super(msg);
}

/**
 * Создает исключение с сообщением по умолчанию.
 */
public NonReadableFileException()
{
}
}

//  Конец класса NonReadableFileException.
