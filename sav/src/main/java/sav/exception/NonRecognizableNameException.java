package sav.exception;

/**
 * Выбрасывается, если имя не может быть интерпретировано.
 */
public class NonRecognizableNameException extends RuntimeException
{
	/**
	 * Создает исключение с заданным сообщением.
	 */
public NonRecognizableNameException(String msg)
{
	super(msg);
}

/**
 * Создает исключение с сообщением по умолчанию.
 */
public NonRecognizableNameException()
{
}
}

//  Конец класса NonRecognizableNameException.
