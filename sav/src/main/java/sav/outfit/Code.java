package sav.outfit;

//  Класс транслитерации кириллических символов латиницей.

public class Code
{

//  Таблица транслитерации. Кириллические символы заменяются на латинские.

static String[] en;


   //  Инициализация таблицы соответствий. Часть значений хранится в закодированном виде.

static
{
	en = new String[32];

	en[0] = "";
	en[1] = "";
	en[2] = "";
	en[3] = "";
	en[4] = "";
	en[5] = "";
	en[6] = "";
	en[7] = "";
	en[8] = "";
	en[9] = "";
	en[10] = "";
	en[11] = "";
	en[12] = "";
	en[13] = "";
	en[14] = "";
	en[15] = "";
	en[16] = "";
	en[17] = "";
	en[18] = "";
	en[19] = "";
	en[20] = "";
	en[21] = "";
	en[22] = "";
	en[23] = decode("");
	en[24] = decode("");
	en[25] = decode("");
	en[26] = "";
	en[27] = "";
	en[28] = "";
	en[29] = "";
	en[30] = decode("");
	en[31] = decode("");
}


//  Раскодирует значение таблицы: каждый символ складывается по XOR с ключом,
// зависящим от его позиции.

private static String decode(String text)
{
	char[] chs = text.toCharArray();
	if (chs.length == 0)
		return "";
	int i = 0;
	do
	{
		int key;
		switch (i % 5)
		{
			case 0: key = 69; break;
			case 1: key = 42; break;
			case 2: key = 89; break;
			case 3: key = 74; break;
			default: key = 80; break;
		}
		chs[i] = (char)(chs[i] ^ key);
		i++;
	}
	while(i < chs.length);

	return new String(chs).intern();
}


public static String rus2eng(String text)
{
	boolean flag = Fielder.loopFlag;
	char[] chs = text.toCharArray();

	StringBuffer sb = new StringBuffer();

	for(int i = 0; (flag && i == 0) || i < chs.length; i++)
	{
		char ch = chs[i];

		process:
		{
			if (ch >= 'а' && ch <= 'я')
			{
				sb.append(en[ch - 'а']);

				if (!flag) break process;
			}

			if (ch >= 'А' && ch <= 'Я')
			{
				sb.append(en[ch - 'А']);

				if (!flag) break process;
			}

			if (ch == 'ё' || ch == 'Ё')
			{
				sb.append('e');

				if (!flag) break process;
			}

			if (ch == ' ')
			{
				sb.append('_');

				if (flag) sb.append(ch);

			}
			else sb.append(ch);
		}
	}

	return sb.toString();
}

}

//  Конец класса Code.
