package lanratia.lapaapp;

import java.io.IOException;
import java.util.List;

public class zAa extends Dza
{
	public final DAa d;
	public final int b;
	public final List c;
	
	public zAa(DAa owner, String format, Object[] args, int requestId, List tags)
	{
		super(format, args);
		this.d = owner;
		this.b = requestId;
		this.c = tags;
	}

	@Override
	public void b()
	{
		// Runs only when d.m.a(b, c) is true. If the CANCEL send throws IOException, b is left in
		// d.w.
		if (d.m.a(b, c))
		{
			try
			{
				d.u.a(b, sAa.CANCEL);
				synchronized (d)
				{
					d.w.remove(b);
					return;
				}
			}
			catch (IOException _ex)
			{
				return;
			}
		}
	}
}
