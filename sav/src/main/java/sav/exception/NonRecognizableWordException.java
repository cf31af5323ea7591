package sav.exception;

/**
 * Выбрасывается, если слово не может быть интерпретировано.
 */
public class NonRecognizableWordException extends RuntimeException
{
	/**
	 * Создает исключение с заданным сообщением.
	 */
public NonRecognizableWordException(String msg)
{
	super(msg);
}

/**
 * Создает исключение с сообщением по умолчанию.
 */
public NonRecognizableWordException()
{
}
}

//  Конец класса NonRecognizableWordException.
