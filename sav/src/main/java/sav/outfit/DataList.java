package sav.outfit;

//  Класс обеспечивает универсальную поддержку списков из данных любого типа.
//  В частности, поддерживает двусвязный список с указанием на первый и последний
//  элементы и текущим элементом.

public class DataList
{

//  Число элементов в списке.

int size;

//  Если true, то getNext переходит к первому элементу списка.

boolean initiate;

//  Первый элемент списка.

Slot first;

//  Последний элемент списка.

Slot last;

//  Текущий элемент списка.

Slot current;

//  Общий тип данных, хранимых в списке.

public int commonType;

public static boolean enabled = false;

//  Добавление в список. Новый элемент встает в конец. Текущий элемент не меняется.
//  Типом нового элемента становится заданная цепочка chain.

public DataList add(Chain chain, Object object)
{
	Slot node = new Slot(this, chain, object);

	if (last != null) last.next = node;

	else first = node;

	node.previous = last;

	last = node;

	size++;

	return this;
}

//  Добавление в список. Новый элемент встает в конец. Текущий элемент не меняется.
//  Типом нового элемента становится цепочка из одной метки mark.

public DataList add(int mark, Object object)
{
	Slot node = new Slot(this, mark, object);

	node.previous = last;

	if (last != null) last.next = node;

	else first = node;

	last = node;

	size++;

	return this;
}

//  Добавление в список с нулевым типом. Новый элемент встает в конец. Если добавленный
//  предмет — объект типа DataList, то в отличие от метода addList он будет считаться
//  единой сущностью.

public DataList add(Object object)
{
	return add(0, object);
}

//  Добавляет в конец данного списка элементы заданного, начиная с его текущего.
//  Заданный список при этом проходится до конца.

public DataList addList(DataList list)
{
	while(list.hasCurrent())
	{
		add(list.getTypes(), list.getCurrent());

		list.getNext();
	}

	return this;
}

/**
 *  Создает клон объекта. Цепочки типов копируются, значения общие с исходным списком.
 * Текущий элемент сохраняется.
 */

public Object clone()
{
	DataList copy = new DataList();

	copy.initiate = initiate;

	Slot node;

	if (current != null)
	{
		for(node = first; node != current; node = node.next)
		{
			copy.add((Chain)node.chain.clone(),
			node.value);
		}
		copy.add((Chain)node.chain.clone(),
		node.value);

		copy.current = copy.last;
	}

	else
	{
		if (first == null) return copy;

		node = first;

		copy.add((Chain)node.chain.clone(),
		node.value);
	}

	for(node = node.next;
	node != null; node = node.next)
	{
		copy.add((Chain)node.chain.clone(),
		node.value);
	}

	return copy;
}

//  Создает новый список из элементов, следующих за текущим, а если текущего нет
// и список инициирован, то из всех элементов. Цепочки типов не копируются.

public DataList cloneNext()
{
	DataList copy = new DataList();
	copy.initiate = initiate;
	if (current == null && !initiate)
		return copy;
	Slot node;
	if (current != null)
		node = current.next;
	else
		node = first;
	for(; node != null; node = node.next)
	{
		copy.add(node.chain, node.value);
	}
	return copy;
}

//  Делает текущим предыдущий к текущему элемент и возвращает его значение. Если такого
//  нет, то текущего элемента не остается, список инициируется и возвращается null.

public Object getBack()
{
	if (current != null)
	{
		current = current.previous;

		if (current != null) return current.value;

		initiate = true;
	}

	return null;
}

//  Получает текущий элемент из списка.

public Object getCurrent()
{
	return current != null? current.value: null;
}

//  Делает текущим первый элемент списка и возвращает его значение.

public Object getFirst()
{
	initiate = false;

	current = first;

	return current != null? current.value: null;
}

//  Делает текущим последний элемент списка и возвращает его значение.

public Object getLast()
{
	initiate = false;

	current = last;

	return current != null? current.value: null;
}

//  Делает текущим следующий к текущему элемент. Если текущего нет, а список инициирован,
// то текущим становится первый. Возвращает значение нового текущего или null.

public Object getNext()
{
	if (current != null) current = current.next;

	else if (initiate)
	{
		initiate = false;

		current = first;
	}

	return current != null? current.value: null;
}

//  Получает метку с номером index из типов текущего элемента. Ноль, если текущего
// элемента нет или index отрицателен.

public int getType(int index)
{
	if (current == null) return 0;

	if (index < 0) return 0;

	Chain chain = current.chain;

	int i = 0;

	while(i < index && chain != null)
	{
		chain = chain.next;

		i++;
	}

	return chain != null? chain.mark: 0;
}

//  Получает тип текущего элемента. Ноль, если текущего элемента нет.

public int getType()
{
	return current == null? 0: current.chain.mark;
}

//  Получает типы текущего элемента. null, если текущего элемента нет.

public Chain getTypes()
{
	return current != null? current.chain: null;
}

//  true, если список не пуст.

public boolean has()
{
	return !isEmpty();
}

//  Определяет, есть ли элемент перед текущим.

public boolean hasBack()
{
	return (current != null) && (current.previous != null);
}

//  true, если текущий элемент задан.

public boolean hasCurrent()
{
	return current != null;
}

//  Определяет, вернет ли getNext элемент.

public boolean hasNext()
{
	return ((current != null)&&(current.next != null))||(initiate && first != null);
}

//  true, если в списке ровно один элемент.

public boolean hasOne()
{
	if (first == null) return false;

	else if (first != last) return false;

	return true;
}

//  Сбрасывает текущий элемент, так что getNext вернет первый.

public void init()
{
	initiate = true;
	current = null;
}

//  Вставляет перед текущим элементом данного списка элементы заданного, начиная с его
// текущего. Если нет текущего, то в начало.

public DataList insert(DataList list)
{
	if (!list.hasCurrent()) return this;

	Slot node = current;

	if (node == null) current = first;

	while(list.hasCurrent())
	{
		if (current != null) insert(list.getTypes(), list.getCurrent());

		else add(list.getTypes(), list.getCurrent());

		list.getNext();
	}

	current = node;

	return this;
}

//  Добавление перед текущим элементом, а если его нет, то в начало списка. Текущий
// элемент не меняется. Типом нового элемента становится заданная цепочка chain.

public DataList insert(Chain chain, Object object)
{
	Slot node = new Slot(this, chain, object);

	if (current == null)
	{
		node.next = first;

		if (first != null) first.previous = node;

		else last = node;

		first = node;
	}

	else
	{
		if (current == first) first = node;

		else
		{
			node.previous = current.previous;

			node.previous.next = node;
		}

		node.next = current;

		current.previous = node;
	}

	size++;

	return this;
}

//  Добавление перед текущим элементом, а если его нет, то в начало списка. Текущий
// элемент не меняется. Типом нового элемента становится цепочка из одной метки mark.

public DataList insert(int mark, Object object)
{
	Slot node = new Slot(this, mark, object);

	if (current == null)
	{
		node.next = first;

		if (first != null) first.previous = node;

		else last = node;

		first = node;
	}

	else
	{
		if (current == first) first = node;

		else
		{
			node.previous = current.previous;

			node.previous.next = node;
		}

		node.next = current;

		current.previous = node;
	}

	size++;

	return this;
}

//  Добавление перед текущим элементом с нулевым типом. Если добавленный предмет
// будет объектом типа DataList, то в отличие от insert(DataList) это будет единое целое.

public DataList insert(Object object)
{
	return insert(0, object);
}

//  Определяет пустоту списка.

public boolean isEmpty()
{
	return first == null;
}

//  Удаляет текущий элемент списка. Текущим становится предыдущий; если удален первый
// элемент, то текущего нет, а список инициирован.

public DataList remove()
{
	boolean flag = Fielder.loopFlag;
	if (current == null)
	{
		return this;
	}
	if (first == last)
	{
		first = current = last = null;
		if (!flag)
		{
			size--;
			return this;
		}
	}
	if (current == first)
	{
		first = current.next;
		if (first != null)
			first.previous = null;
		current = null; // чтобы getNext вернул новый первый элемент
		initiate = true;
		if (!flag)
		{
			size--;
			return this;
		}
	}
	if (current == last)
	{
		last = current.previous;
		last.next = null;
		current = last;
		if (flag)
		{
			current.previous.next = current.next;
			current.next.previous = current.previous;
			current = current.previous;
		}
	}
	else
	{
		current.previous.next = current.next;
		current.next.previous = current.previous;
		current = current.previous;
	}
	size--;
	return this;
}

//  Очищает список. Теперь он пустой.

public DataList removeAll()
{
	first = null;

	last = null;

	current = null;

	size = 0;

	return this;
}

//  Убирает в текущем списке все элементы, предшествующие текущему (не включительно).

public DataList removeBackAll()
{
	if (current == null) return this;

	int i = sizeBack();

	size -= i;

	(first = current).previous = null;

	return this;
}

//  Убирает в текущем списке все элементы, следующие за текущим (не включая). Если
// список инициирован, убирает все элементы.

public DataList removeNextAll()
{
	if (initiate)
	{
		first = null;

		last = null;

		size = 0;

		return this;
	}

	if (current == null) return this;

	int i = sizeNext();

	size -= i;

	(last = current).next = null;

	return this;
}

//  Записывает метку с номером index в типы текущего элемента. Ничего не делает, если
// текущего элемента нет или index отрицателен.

public void setType(int index, int mark)
{
	if (current == null) return;

	if (index < 0) return;

	Chain chain = current.chain;

	for(int i = 0; i < index && chain != null; i++)
	{
		chain = chain.next;
	}
	chain.mark = mark;
}

//  Записывает тип элемента. Предполагает наличие текущего элемента.

public void setType(int mark)
{
	if (current == null) return;

	current.chain.mark = mark;
}

//  Заменяет типы текущего элемента заданной цепочкой chain.

public void setTypes(Chain chain)
{
	if (current == null) return;

	current.chain = chain;
}

/**
 *  Получает количество элементов в списке.
 */

public int size()
{
	return size;
}

/**
 *  Определяет количество элементов, предшествующих текущему элементу (не включительно).
 */

public int sizeBack()
{
	int i = 0;
	if (current == null) return i;
	Slot node = current.previous;
	while(node != null)
	{
		i++;
		node = node.previous;
	}
	return i;
}

//  Определяет количество элементов, следующих текущему элементу (не включительно).

public int sizeNext()
{
	int i = 0;
	if (current == null) return i;
	Slot node = current.next;
	while(node != null)
	{
		i++;
		node = node.next;
	}
	return i;
}

//  Строит массив значений элементов списка.

public Object[] toArray()
{
	Object[] object = new Object[size];

	if (size == 0) return object;

	Slot node = first;

	for(int i = 0; i < size; i++)
	{
		object[i] = node.value;

		node = node.next;
	}

	return object;
}

//  Возвращает текстовое представление списка: значения элементов, по одному в строке.

public String toString()
{
	if (size == 0) return "";

	Slot node = first;

	StringBuffer sb = new StringBuffer();

	for(int i = 0; i < size; i++)
	{
		if (sb.length() > 0) sb.append('\n');

		sb.append(node.value.toString());

		node = node.next;
	}

	return sb.toString();
}

//  Заменяет значения и типы элементов, начиная с текущих элементов обоих списков,
// пока в обоих есть текущий элемент.

public DataList update(DataList list)
{
	while(hasCurrent() && list.hasCurrent())
	{
		update(list.getTypes(), list.getCurrent());

		getNext();

		list.getNext();
	}

	return this;
}

//  Обновляет данный объект. Типы chain и значение value заменяются у текущего.

public DataList update(Chain chain, Object value)
{
	if (current != null)
	{
		current.value = value;

		current.chain = chain;
	}

	return this;
}

//  Обновляет данный объект. Тип mark и значение value заменяются у текущего.

public DataList update(int mark, Object value)
{
	if (current != null)
	{
		current.value = value;

		current.chain = new Chain(mark);
	}

	return this;
}

//  Обновляет данный объект. Значение value заменяется у текущего.

public DataList update(Object value)
{
	if (current != null) current.value = value;

	return this;
}

}

//  Конец класса DataList.
