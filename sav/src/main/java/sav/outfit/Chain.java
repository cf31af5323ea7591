package sav.outfit;

//  Односвязная цепочка целочисленных меток. Элемент, у которого вызывается метод,
// служит заголовком: обход начинается с его продолжения next.

public class Chain implements Cloneable
{

public int mark;
public Chain next;

public Chain(int mark)
{
	this.mark = mark;
}

public Chain()
{
	mark = -1;
}


public Object clone()
{
	Chain chain = null;

	try {chain = (Chain)super.clone();}

	catch (CloneNotSupportedException e) {e.printStackTrace();}

	if (next != null) chain.next = (Chain)next.clone();

	return chain;
}

//  Сравнивает цепочки по меткам в алфавитном порядке.
//  Ноль, если продолжения совпадают; -1, если цепочка идет раньше заданной;
//  1, если цепочка лежит позже заданной.

public int compareTo(Chain chain)
{
	Chain chain_1 = this;
	Chain chain_2 = chain;

	while(true)
	{
		if (chain_1.next == chain_2.next) return 0;

		else if ((chain_1.next == null) && (chain_2.next != null)) return -1;

		else if ((chain_1.next != null) && (chain_2.next == null)) return 1;

		chain_1 = chain_1.next;

		chain_2 = chain_2.next;

		if (chain_1.mark < chain_2.mark) return -1;

		else if (chain_1.mark > chain_2.mark) return 1;
	}
}

//  Создает копию начала цепочки (включительно). Копия заканчивается на элементе chain.

public Chain copy(Chain chain)
{
	Chain chain_1 = null;

	try {chain_1 = (Chain)super.clone();}

	catch (CloneNotSupportedException e)
	{
		e.printStackTrace();
	}

	if ((this == chain) || (next == null)) return chain_1;

	chain_1.next = next.copy(chain);

	return chain_1;
}

//  Считает число элементов, следующих за данным.

public int count()
{
	Chain chain = this;
	int i = 0;
	while(chain.next != null)
	{
		chain = chain.next;
		i++;
	}
	return i;
}

//  Сравнивает метки этой цепочки и chain1 до первого несовпадения или до конца одной
//  из них; совпавшее начало копируется в chain4. Остатки цепочек записываются
//  в chain2.next и chain3.next. При несовпадении меток возвращает true, только если
//  у chain4 есть продолжение; если одна из цепочек кончилась, возвращает true.

public boolean equals(Chain chain1, Chain chain2, Chain chain3, Chain chain4)
{
	boolean flag = Fielder.loopFlag;
	Chain chain5 = this;
	Chain chain6 = chain1;
	Chain chain7 = chain4;
	boolean flag1 = !flag;
	do
	{
		if (flag1)
		{
			if (chain6.next == null) break;

			flag1 = false;

			continue;
		}

		if (chain5.next == null) break;

		if (chain5.next.mark != chain6.next.mark)
		{
			chain2.next = chain5.next;

			chain3.next = chain6.next;

			return !(chain4.next == null);
		}

		chain7.next = new Chain(chain5.next.mark);

		chain7 = chain7.next;

		chain5 = chain5.next;

		chain6 = chain6.next;

		flag1 = true;
	}

	while(true);

	chain2.next = chain5.next;

	chain3.next = chain6.next;

	return true;
}

//  Сравнивает метки этой цепочки и chain до первого несовпадения или до конца одной
//  из них. Остатки цепочек записываются в chain_1.next и chain_2.next.
//  false при несовпадении меток, иначе true.

public boolean equals(Chain chain, Chain chain_1, Chain chain_2)
{
	boolean flag = Fielder.loopFlag;
	Chain chain_3 = this;
	Chain chain_4 = chain;
	boolean flag1 = !flag;
	do
	{
		if (flag1)
		{
			if (chain_4.next == null) break;

			flag1 = false;

			continue;
		}

		if (chain_3.next == null) break;

		if (chain_4.next.mark != chain_3.next.mark)
		{
			chain_1.next = chain_3.next;

			chain_2.next = chain_4.next;

			return false;
		}

		chain_4 = chain_4.next;

		chain_3 = chain_3.next;

		flag1 = true;
	}

	while(true);

	chain_1.next = chain_3.next;

	chain_2.next = chain_4.next;

	return true;
}

//  true, если цепочки имеют одинаковую длину и совпадают по меткам, false, если нет.

public boolean equals(Chain chain)
{
	boolean flag = Fielder.loopFlag;
	Chain chain_1 = this;
	Chain chain_2 = chain;
	boolean flag1 = !flag;
	do
	{
		if (flag1)
		{
			if (chain_2.next == null) return chain_1.next == null;

			flag1 = false;

			continue;
		}

		if (chain_1.next == null) break;

		if (chain_2.next.mark != chain_1.next.mark) return false;

		chain_2 = chain_2.next;

		chain_1 = chain_1.next;

		flag1 = true;
	}

	while(true);

	return false;
}

//  Обнаруживает последний элемент в цепочке. Результат — сам элемент. Итоговый элемент
//  не имеет продолжения.

public Chain getLast()
{
	Chain chain = this;
	do
	{
		if (chain.next == null) break;

		chain = chain.next;
	}

	while(true);

	return chain;
}

//  Вставляет после данного элемента копии элементов цепочки chain (без ее заголовка).
//  Прежнее продолжение сохраняется за вставленными элементами. Возвращает последний
//  вставленный элемент.

public Chain insert(Chain chain)
{
	Chain chain_1 = this;
	Chain chain_2 = next;

	while(chain.next != null)
	{
		chain = chain.next;

		chain_1.next = new Chain(chain.mark);

		chain_1 = chain_1.next;
	}

	chain_1.next = chain_2;

	return chain_1;
}

//  Ищет после данного элемента первый элемент с меткой mark. Возвращает его или null.

public Chain seek(int mark)
{
	Chain chain = this;
	do
	{
		if (chain.next == null) break;

		chain = chain.next;

		if (chain.mark == mark) return chain;
	}

	while(true);

	return null;
}

//  Переделывает текущую цепочку в копию заданной, используя имеющиеся элементы:
//  лишние отбрасываются, недостающие добавляются. Вторая независима от первой.
//  Возвращает последний элемент.

public Chain substitute(Chain chain)
{
	Chain chain_1 = this;
	do
	{
		if (chain_1.next == null) break;

		if (chain.next != null)
		{
			chain_1 = chain_1.next;

			chain_1.mark = (chain = chain.next).mark;
		}

		else
		{
			chain_1.next = null;

			return chain_1;
		}
	}

	while(true);

	return chain_1.insert(chain);
}

}

//  Конец класса Chain.
