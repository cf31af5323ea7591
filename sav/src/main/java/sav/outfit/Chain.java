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

public int compareTo(Chain other)
{
	Chain ownPos = this;
	Chain otherPos = other;

	while(true)
	{
		if (ownPos.next == otherPos.next) return 0;

		else if ((ownPos.next == null) && (otherPos.next != null)) return -1;

		else if ((ownPos.next != null) && (otherPos.next == null)) return 1;

		ownPos = ownPos.next;

		otherPos = otherPos.next;

		if (ownPos.mark < otherPos.mark) return -1;

		else if (ownPos.mark > otherPos.mark) return 1;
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

//  Сравнивает метки этой цепочки и other до первого несовпадения или до конца одной
//  из них; совпавшее начало копируется в common. Остатки цепочек записываются
//  в restOfThis.next и restOfOther.next. При несовпадении меток возвращает true, только если
//  у common есть продолжение; если одна из цепочек кончилась, возвращает true.

public boolean equals(Chain other, Chain restOfThis, Chain restOfOther, Chain common)
{
	boolean flag = Fielder.loopFlag;
	Chain ownPos = this;
	Chain otherPos = other;
	Chain commonEnd = common;
	boolean flag1 = !flag;
	do
	{
		if (flag1)
		{
			if (otherPos.next == null) break;

			flag1 = false;

			continue;
		}

		if (ownPos.next == null) break;

		if (ownPos.next.mark != otherPos.next.mark)
		{
			restOfThis.next = ownPos.next;

			restOfOther.next = otherPos.next;

			return !(common.next == null);
		}

		commonEnd.next = new Chain(ownPos.next.mark);

		commonEnd = commonEnd.next;

		ownPos = ownPos.next;

		otherPos = otherPos.next;

		flag1 = true;
	}

	while(true);

	restOfThis.next = ownPos.next;

	restOfOther.next = otherPos.next;

	return true;
}

//  Сравнивает метки этой цепочки и other до первого несовпадения или до конца одной
//  из них. Остатки цепочек записываются в restOfThis.next и restOfOther.next.
//  false при несовпадении меток, иначе true.

public boolean equals(Chain other, Chain restOfThis, Chain restOfOther)
{
	boolean flag = Fielder.loopFlag;
	Chain ownPos = this;
	Chain otherPos = other;
	boolean flag1 = !flag;
	do
	{
		if (flag1)
		{
			if (otherPos.next == null) break;

			flag1 = false;

			continue;
		}

		if (ownPos.next == null) break;

		if (otherPos.next.mark != ownPos.next.mark)
		{
			restOfThis.next = ownPos.next;

			restOfOther.next = otherPos.next;

			return false;
		}

		otherPos = otherPos.next;

		ownPos = ownPos.next;

		flag1 = true;
	}

	while(true);

	restOfThis.next = ownPos.next;

	restOfOther.next = otherPos.next;

	return true;
}

//  true, если цепочки имеют одинаковую длину и совпадают по меткам, false, если нет.

public boolean equals(Chain other)
{
	boolean flag = Fielder.loopFlag;
	Chain ownPos = this;
	Chain otherPos = other;
	boolean flag1 = !flag;
	do
	{
		if (flag1)
		{
			if (otherPos.next == null) return ownPos.next == null;

			flag1 = false;

			continue;
		}

		if (ownPos.next == null) break;

		if (otherPos.next.mark != ownPos.next.mark) return false;

		otherPos = otherPos.next;

		ownPos = ownPos.next;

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
