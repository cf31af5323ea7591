package sav.exception;

/**
 * Выбрасывается, если число не может быть интерпретировано.
 */
public class NonRecognizableNumberException extends RuntimeException
{
public static boolean enabled;




/**
 * Создает исключение с заданным сообщением.
 */

public NonRecognizableNumberException(String msg)
{
	super(msg);
}




/**
 * Создает исключение с сообщением по умолчанию.
 */

public NonRecognizableNumberException()
{
}
}

//  Конец класса NonRecognizableNumberException.
