package sav.exception;

/**
 *  Выбрасывается, если данные оказались несовместимыми.
 */

public class IncompatibleDataException extends RuntimeException
{
	/**
	 *  Создает исключение с заданным сообщением.
	 */

public IncompatibleDataException(String msg) {super(msg);}




/**
 *  Создает исключение с сообщением по умолчанию.
 */

public IncompatibleDataException()
{}

}

   //  Конец класса IncompatibleDataException.
