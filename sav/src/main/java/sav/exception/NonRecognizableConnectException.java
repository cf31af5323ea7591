package sav.exception;

/**
 * Выбрасывается, если соединение не может быть интерпретировано.
 */
public class NonRecognizableConnectException extends RuntimeException
{
	/**
	 * Создает исключение с заданным сообщением.
	 */
public NonRecognizableConnectException(String msg)
{
	super(msg);
}

/**
 * Создает исключение с сообщением по умолчанию.
 */
public NonRecognizableConnectException()
{
}
}

//  Конец класса NonRecognizableConnectException.
