package sav.exception;

/**
 *  Выбрасывается, если данные относятся к более новой версии.
 */

public class NewVersionException extends RuntimeException
{
	/**
	 *  Создает исключение с заданным сообщением.
	 */

public NewVersionException(String msg) {super(msg);}




/**
 *  Создает исключение с сообщением по умолчанию.
 */

public NewVersionException()
{}

}

   //  Конец класса NewVersionException.
