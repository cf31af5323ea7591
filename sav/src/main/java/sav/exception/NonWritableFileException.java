package sav.exception;

import java.io.IOException;

/**
 * Выбрасывается, если файл был не доступен для записи.
 */
public class NonWritableFileException extends IOException
{
	/**
	 * Создает исключение с заданным сообщением.
	 */
public NonWritableFileException(String msg)
{
	super(msg);
}

/**
 * Создает исключение с сообщением по умолчанию.
 */
public NonWritableFileException()
{
}
}

//  Конец класса NonWritableFileException.
