package sav.exception;

/**
 *  Выбрасывается, если данные относятся к более старой версии.
 */

public class OldVersionException extends RuntimeException
{
	/**
	 *  Создает исключение с заданным сообщением.
	 */

public OldVersionException(String msg) {super(msg);}




/**
 *  Создает исключение с сообщением по умолчанию.
 */

public OldVersionException()
{}

}

   //  Конец класса OldVersionException.
