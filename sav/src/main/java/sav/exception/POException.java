package sav.exception;

public class POException extends RuntimeException
{
	/**
	 * Создает исключение с заданным сообщением.
	 */

public POException(String msg) {super(msg);}




/**
 * Создает исключение с сообщением по умолчанию.
 */

public POException()
{}

}

//  Конец класса POException.
